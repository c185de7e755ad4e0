/*
 * Manages one floating window that holds a view added to an Activity through the WindowManager.
 * Subclasses supply the view through createView and its layout parameters through getLayoutParams;
 * show adds them and close removes them. The view reports back through the ViewCallback in
 * callback, which can close the window, change its visibility, toggle dragging, or pass show
 * requests to the FloatListener wrapped in a ViewEvent. Dragging comes from a MoveOnTouchListener
 * set on the view while touchEnabled is true, and the touch and visibility methods act only once
 * show has set floatView.
 */
package com.qihoo.gamecenter.sdk.wukong.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager.FloatListener;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager.FloatShowType;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

public abstract class BaseFloatViewCtrl {

    /**
     * Channel from the created view back to this controller; the implementation held in callback
     * routes each call to this class's own methods.
     */
    public interface ViewCallback {
        void onClose();

        void onVisibilityChanged(int visibility);

        void onEvent(FloatShowType actionType, Object data);

        void onTouchEnabledChanged(boolean enabled);

    }

    /**
     * Carries a show request: the callback of the controller that raised it, plus its data. show
     * stores the one it is given in event so that createView can read it.
     */
    public static class ViewEvent {
        public ViewCallback callback;
        public Object data;
    }

    protected ViewEvent event = null;
    protected WindowManager windowManager = null;
    protected Activity activity = null;
    protected View floatView = null;
    protected FloatListener listener = null;
    protected boolean touchEnabled = true;
    protected MoveOnTouchListener touchListener = null;
    protected ViewCallback callback = new ViewCallback() {
        @Override
        public void onClose() {
            close();
        }

        @Override
        public void onVisibilityChanged(int visibility) {
            setVisibility(visibility);
        }

        @Override
        public void onEvent(FloatShowType actionType, Object data) {
            // Without a listener the request is dropped. Otherwise it is passed on together with
            // this same callback, so the receiver can reach back to this controller.
            if (listener != null) {
                ViewEvent viewEvent = new ViewEvent();
                viewEvent.callback = callback;
                viewEvent.data = data;
                listener.onShowRequest(actionType, viewEvent);
            }
        }

        @Override
        public void onTouchEnabledChanged(boolean enabled) {
            setTouchEnabled(enabled);
        }
    };

    public abstract View createView(ViewCallback viewCallback);

    public abstract WindowManager.LayoutParams getLayoutParams();

    public BaseFloatViewCtrl(Activity activity, FloatListener listener) {
        super();
        this.activity = activity;
        this.listener = listener;
    }

    public void setVisibility(int visibility) {
        if (floatView == null) {
            return;
        }

        floatView.setVisibility(visibility);
        // Becoming visible discards the old drag listener before rebuilding it, so the new one is
        // built from freshly computed layout parameters; hiding leaves the listener in place.
        if (visibility == View.VISIBLE) {
            detachTouchListener();
            updateTouchListener();
        }
    }

    protected void removeView(View view) {
        if (view != null && windowManager != null) {
            windowManager.removeView(view);
        }
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        updateTouchListener();
    }

    protected boolean addView(View view, WindowManager.LayoutParams lp) {
        boolean isFloatViewAdded = false;

        if (activity == null || view == null || lp == null) {
            return isFloatViewAdded;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        // A window token exists only once the Activity's decor view is attached. Without one the
        // view is not added, a toast is shown and false is returned.
        if (activity.getWindow().getDecorView().getWindowToken() != null) {
            windowManager.addView(view, lp);
            isFloatViewAdded = true;
        } else {
            ToastUtil.showToast(activity, "由于activity初始化未完成，导致浮窗无法显示!!");
        }

        return isFloatViewAdded;
    }

    public boolean show(ViewEvent event) {
        boolean result = false;
        if (activity != null) {
            // A window that is already shown is left as it is and still reports true, and the new
            // event is stored only when a view is created. After a failed add, floatView is
            // cleared so that a later show tries again.
            if (floatView == null) {
                this.event = event;
                floatView = createView(callback);
                if (!addView(floatView, getLayoutParams())) {
                    floatView = null;
                    return result;
                } else {
                    updateTouchListener();
                }
            }

            result = true;
        }

        return result;
    }

    public void close() {
        WukongLog.info("BaseFloatViewCtrl", "closeFloatView");

        detachTouchListener();

        if (floatView != null) {
            removeView(floatView);
            floatView = null;
        }

        event = null;
    }

    protected void updateTouchListener() {
        if (touchEnabled) {
            attachTouchListener();
        } else {
            detachTouchListener();
        }
    }

    protected void attachTouchListener() {
        if (floatView != null && windowManager != null && activity != null) {
            if (touchListener == null) {
                touchListener = new MoveOnTouchListener(activity, floatView, windowManager, getLayoutParams(), true);
            }
            floatView.setOnTouchListener(touchListener);
        }
    }

    protected void detachTouchListener() {
        if (touchListener != null) {
            touchListener = null;
        }
        if (floatView != null) {
            floatView.setOnTouchListener(null);

        }
    }

}
