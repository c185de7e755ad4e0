/*
 * Drags a floating window with the finger. On touch down it records the finger's offset from the
 * window origin. On each move it sets the origin to the finger position minus that offset, clamps
 * it to the screen bounds and applies it with updateViewLayout. Listeners created with
 * keepPosition share one static saved position, so a window rebuilt later reopens where the last
 * one was left, until resetSavedPosition clears it.
 */
package com.qihoo.gamecenter.sdk.wukong.floatview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

public class MoveOnTouchListener implements View.OnTouchListener {

    private static String tag = "MoveOnTouchListener";

    /**
     * Shared by every instance; -1 means that no position has been saved.
     */
    private static int savedX = -1;
    private static int savedY = -1;

    private View view = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams params = null;

    private float downX = 0f;
    private float downY = 0f;

    private int minX = 0;
    private int maxX = 0;
    private int minY = 0;
    private int maxY = 0;

    private boolean keepPosition = true;

    public MoveOnTouchListener(Context context, View view, WindowManager windowManager, WindowManager.LayoutParams params, boolean keepPosition) {
        super();
        // If any argument is null the fields stay null, and onTouch then does nothing.
        if (context == null || view == null || windowManager == null || params == null) {
            return;
        }
        this.view = view;
        this.params = params;
        this.windowManager = windowManager;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // At least 80dp of the window stays on screen horizontally, and the top edge may go no
        // lower than 100dp above the screen bottom. For example, at density 3 a 576px-wide window
        // on a 1920px-wide screen can have x from -336 to 1680.
        minX = -params.width + AppInfoUtils.dipToPx(context, 80.0F);
        maxX = dm.widthPixels - AppInfoUtils.dipToPx(context, 80.0F);
        minY = 0;
        maxY = dm.heightPixels - AppInfoUtils.dipToPx(context, 100.0F);

        this.keepPosition = keepPosition;

        if (this.keepPosition) {
            if (savedX != -1 && savedY != -1) {
                this.params.x = savedX;
                this.params.y = savedY;
                if (this.windowManager != null) {
                    this.windowManager.updateViewLayout(this.view, this.params);
                }
            }
        }
    }

    public static void resetSavedPosition() {
        savedX = -1;
        savedY = -1;
    }

    protected void clampPosition() {
        if (params.x < minX) {
            params.x = minX;
        }
        if (params.x > maxX) {
            params.x = maxX;
        }
        if (params.y < minY) {
            params.y = minY;
        }
        if (params.y > maxY) {
            params.y = maxY;
        }

        if (this.keepPosition) {
            savedX = params.x;
            savedY =  params.y;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (view != null && windowManager != null && params != null) {
            final int action = event.getAction();
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                // For example, a window at x=100 touched at rawX=150 gives downX=50, so moving the
                // finger to rawX=300 places the window at x=250.
                downX = event.getRawX() - params.x;
                downY = event.getRawY() - params.y;
                WukongLog.info(tag, "mDownLeftX=" + downX + ", mDownTopY=" + downY);
            }
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                params.x = (int)(event.getRawX() - downX);
                params.y = (int)(event.getRawY() - downY);
                clampPosition();

                WukongLog.info(tag, "mParams.x=" + params.x + ", mParams.y=" + params.y);
                if (windowManager != null) {
                    windowManager.updateViewLayout(view, params);
                }
            }
        }

        // Returning false leaves the event to the view's own touch handling as well.
        return false;
    }




}
