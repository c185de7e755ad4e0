/*
 * Shows the game video player as a floating window whose size and position follow the player's
 * display mode. createView builds a DefaultModeGameVideoView and gives it a LayoutCallback that
 * adds or updates the player and its overlay views. The layout parameters come from builders for a
 * fixed-size default window, a small corner window, a near full-screen window, a top toolbar
 * strip, a small tab and a full-screen dialog. Hiding moves the window off screen and pauses
 * playback instead of removing it, and showing restores the default parameters and resumes. The
 * builders that read videoView need createView to have run first.
 */
package com.qihoo.gamecenter.sdk.wukong.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeGameVideoView;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager.FloatListener;
import com.qihoo.gamecenter.sdk.wukong.util.DrawableFactory;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.util.WukongUtils;

@SuppressLint("NewApi")
public class DefaultModeFloatViewCtrl extends BaseFloatViewCtrl {

    private DefaultModeGameVideoView videoView;
    /**
     * Size of the default window, remembered from the first createVideoParams call; -1 means it
     * has not been computed yet.
     */
    private int savedWidth = -1;
    private int savedHeight = -1;
    /**
     * Set when updateOrientation switched the screen orientation, so that a later call with
     * setMode can switch it back.
     */
    private boolean orientationChanged = false;

    public DefaultModeFloatViewCtrl(Activity activity, FloatListener listener) {
        super(activity, listener);
    }

    private WindowManager.LayoutParams createVideoParams(Activity activity) {
        if (activity == null) {
            return null;
        }
        // Restores any earlier orientation change first. This reads videoView, so createView must
        // already have run.
        updateOrientation(true);
        WindowManager.LayoutParams wlp = DrawableFactory.createDialogLayoutParams(this.activity);
        // The first computed dialog size is cached and reused afterwards, so the default window
        // keeps its size. For example, a first call giving 800x600 makes every later call return
        // 800x600, even if the dialog parameters change.
        if (-1 != savedWidth && -1 != savedHeight) {
            wlp.width = savedWidth;
            wlp.height = savedHeight;
        } else {
            savedWidth = wlp.width;
            savedHeight = wlp.height;
        }

        return wlp;
    }

    private WindowManager.LayoutParams createFullParams(Activity activity) {
        if (activity == null) {
            return null;
        }
        int screenHeight;
        int statusHeight;
        // The status bar height is subtracted only when the Activity is not full screen.
        if (!WukongUtils.isFullScreen(activity)) {
            statusHeight = WukongUtils.getStatusBarHeight(activity);
        } else {
            statusHeight = 0;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Leaves an 8dp margin on each side: 16dp comes off each dimension and the origin is set
        // to (8dp, 8dp). At density 3 on a 1080x1920 screen with a 72px status bar, this gives a
        // 1032x1800 window at (24, 24).
        int screenWidth = dm.widthPixels - AppInfoUtils.dipToPx(activity, 16.0F);
        screenHeight = dm.heightPixels - AppInfoUtils.dipToPx(activity, 16.0F);

        WukongLog.info("DefaultModeGameVideoCtrl", "beforcheck: ", screenWidth, "x", screenHeight);
        WukongLog.info("DefaultModeGameVideoCtrl", "aftercheck: ", screenWidth, "x", screenHeight);

        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(
                screenWidth,
                screenHeight - statusHeight,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSPARENT);

        // The type and format passed to the constructor are replaced here, so the window ends up
        // as TYPE_APPLICATION with RGBA_8888.
        wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wlp.format = PixelFormat.RGBA_8888;
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        wlp.x = AppInfoUtils.dipToPx(activity, 8.0F);
        wlp.y = AppInfoUtils.dipToPx(activity, 8.0F);

        return wlp;
    }

    // With setMode, restores the orientation changed earlier; otherwise switches it to match the video.
    private boolean updateOrientation(boolean setMode) {
        boolean needUpdateLayout = false;
        if (activity != null) {
            // portrait is true when the configuration is landscape, and the restore branch passes
            // on its negation. For example, in landscape with a video that is not a live stream,
            // portrait is true and isLiveStream is false, so the switching branch calls
            // setScreenOrientation with false.
            boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            boolean isLiveStream = videoView.isLiveStream();
            if (setMode) {
                if (orientationChanged) {
                    orientationChanged = false;
                    HttpParams2.setScreenOrientation(!portrait, activity);
                    needUpdateLayout = true;
                }
            } else {
                if (portrait != isLiveStream) {
                    orientationChanged = true;
                    HttpParams2.setScreenOrientation(isLiveStream, activity);
                    needUpdateLayout = true;
                }
            }
        }
        // True whenever setScreenOrientation was called, telling the caller that the layout should
        // be recomputed.
        return needUpdateLayout;
    }

    private WindowManager.LayoutParams createMiniParams(Activity activity) {
        if (activity == null) {
            return null;
        }
        // 192x108dp for a live stream, swapped to 108x192dp for other videos.
        int wlpWidth = AppInfoUtils.dipToPx(activity, 192.0F);
        int wlpHeight = AppInfoUtils.dipToPx(activity, 108.0F);
        if (!videoView.isLiveStream()) {
            int tmp = wlpWidth;
            wlpWidth = wlpHeight;
            wlpHeight = tmp;
        }

        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(
                wlpWidth,
                wlpHeight,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSPARENT);

        wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wlp.format = PixelFormat.RGBA_8888;
        wlp.gravity = Gravity.LEFT | Gravity.TOP;

        int screenHeight;
        int statusHeight;
        if (!WukongUtils.isFullScreen(activity)) {
            statusHeight = WukongUtils.getStatusBarHeight(activity);
        } else {
            statusHeight = 0;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Anchored 28dp from the right edge and 16dp above the bottom, less the status bar. At
        // density 3, a live stream on a full-screen 1920x1080 display gives a 576x324 window at
        // (1260, 708).
        wlp.x = screenWidth - wlpWidth - AppInfoUtils.dipToPx(activity, 28.0F);
        wlp.y = screenHeight - wlpHeight - statusHeight - AppInfoUtils.dipToPx(activity, 16.0F);

        return wlp;
    }

    // Zero-sized, transparent and placed off screen.
    private WindowManager.LayoutParams createHiddenParams(Activity activity) {
        if (activity == null) {
            return null;
        }
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSPARENT);

        wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wlp.format = PixelFormat.RGBA_8888;
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        wlp.x = -10000;
        wlp.y = -10000;
        // With no window animation the move off screen shows no transition. The view stays
        // attached, so setVisibility can bring it back with a single updateViewLayout.
        wlp.windowAnimations = 0;
        wlp.alpha = 0;
        return wlp;
    }

    private WindowManager.LayoutParams createToolbarParams(Activity activity) {
        if (activity == null) {
            return null;
        }
        // A full-width strip 50dp high, pinned to the top-left corner.
        int titleHeight = AppInfoUtils.dipToPx(activity, 50.0F);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, titleHeight, WindowManager.LayoutParams.TYPE_APPLICATION,
                (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSPARENT);

        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = 0;
        lp.y = 0;
        return lp;
    }

    private WindowManager.LayoutParams createFullscreenParams() {
        if (activity == null) {
            return null;
        }
        // Covers the whole parent window from the origin; used for dialogs raised by the video
        // view.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.RGBA_8888);

        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = 0;
        lp.y = 0;

        return lp;
    }

    private WindowManager.LayoutParams createBubbleParams(Activity activity) {
        if (activity == null) {
            return null;
        }
        // A small 33.8x50dp tab at the top-left corner.
        int titleWidth = AppInfoUtils.dipToPx(activity, 33.8f);
        int titleHeight = AppInfoUtils.dipToPx(activity, 50.0F);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(titleWidth, titleHeight, WindowManager.LayoutParams.TYPE_APPLICATION,
                (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSPARENT);

        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = 0;
        lp.y = 0;
        return lp;
    }

    @Override
    public View createView(ViewCallback callback) {
        // Reads the event that show stores just before calling this.
        videoView = new DefaultModeGameVideoView(activity, callback, event);

        // Each mode change and each overlay or dialog request from the player goes through
        // addOrUpdate with the matching parameters. These calls use the windowManager that addView
        // obtains.
        videoView.setLayoutCallback(new DefaultModeGameVideoView.LayoutCallback() {

            @Override
            public void enterSimpleMode(View view) {
                addOrUpdate(view, createMiniParams(activity));
            }

            @Override
            public void enterFullScreenMode(View view) {
                addOrUpdate(view, createFullParams(activity));
            }

            @Override
            public void enterDefaultMode(View view) {
                addOrUpdate(view, createVideoParams(activity));
            }

            @Override
            public void showOverlay(View view) {
                addOrUpdate(view, createToolbarParams(activity));

            }

            @Override
            public void hideOverlay(View view) {
                addOrUpdate(view, createBubbleParams(activity));
            }

            @Override
            public void showDialog(View view) {
                addOrUpdate(view, createFullscreenParams());
            }

            @Override
            public void removeOverlay(View view) {
                // A view with no parent was never added, so there is nothing to remove.
                if (view != null && view.getParent() != null) {
                    windowManager.removeView(view);
                }
            }

            private void addOrUpdate(View v, WindowManager.LayoutParams lp) {
                if (v != null) {
                    // A view without a parent has not been added yet, so the first request adds it
                    // and later ones only change its layout.
                    if (v.getParent() == null) {
                        windowManager.addView(v, lp);
                    } else {
                        windowManager.updateViewLayout(v, lp);
                    }
                }
            }
        });

        return videoView;
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return activity == null ? null : createVideoParams(activity);
    }

    @Override
    public void setVisibility(int visibility) {
        // Without a window manager the view was never added, so there is nothing to change.
        if (windowManager == null || activity == null) {
            return;
        }
        if (floatView == null) {
            return;
        }
        // GONE hides the window by swapping in the hidden parameters and pausing playback. Any
        // other value restores the default-mode parameters, resumes playback and reattaches
        // dragging. The view's own visibility is not changed.
        if (View.GONE == visibility) {
            windowManager.updateViewLayout(floatView, createHiddenParams(activity));
            videoView.pause();
        } else {
            windowManager.updateViewLayout(floatView, createVideoParams(activity));
            videoView.resume();
            attachTouchListener();
        }
    }

    @Override
    public void close() {
        // The player is hidden and released before the base class detaches the drag listener and
        // removes the window.
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
            videoView.release();
            videoView = null;
        }
        super.close();
    }

    @Override
    protected void attachTouchListener() {
        // Always drops the current listener first, so that a new one is built for the mode in
        // force now.
        detachTouchListener();

        if (floatView != null && windowManager != null && activity != null) {
            if (touchListener == null) {
                // Default mode drags with keepPosition, so the window returns to the last saved
                // drag position. Simple mode starts at its bottom-right spot and its moves are not
                // saved. In any other mode no listener is built and the view is left without one,
                // so it cannot be dragged.
                DefaultModeGameVideoView.DisplayMode displayMode = videoView.getModeType();
                if (displayMode == DefaultModeGameVideoView.DisplayMode.Type_Mode_Default) {
                    touchListener =  new MoveOnTouchListener(activity, floatView, windowManager, createVideoParams(activity), true);
                } else if (displayMode == DefaultModeGameVideoView.DisplayMode.Type_Mode_Simple){
                    touchListener =  new MoveOnTouchListener(activity, floatView, windowManager, createMiniParams(activity), false);
                }
            }

            floatView.setOnTouchListener(touchListener);

        }
    }



}
