/*
 * Shows a HomeView in a floating window with the shared dialog layout parameters, keeping a
 * reference so that close can destroy it.
 */
package com.qihoo.gamecenter.sdk.wukong.floatview;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.wukong.home.HomeView;
import com.qihoo.gamecenter.sdk.wukong.WukongFloatManager.FloatListener;
import com.qihoo.gamecenter.sdk.wukong.util.DrawableFactory;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

public class HomeFloatViewCtrl extends BaseFloatViewCtrl {

    private HomeView homeView = null;

    public HomeFloatViewCtrl(Activity activity, FloatListener listener) {
        super(activity, listener);
    }

    @Override
    public View createView(ViewCallback callback) {
        homeView = new HomeView(activity, callback);
        return homeView;
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        // Returns null when no Activity is held, in which case addView refuses to add the view.
        return activity == null ? null : DrawableFactory.createDialogLayoutParams(activity);

    }

    @Override
    public void close() {
        // Unlike the other controllers, the base close runs first, so the window is removed before
        // the HomeView is destroyed.
        super.close();
        WukongLog.info("HomeFloatViewCtrl", "closeFloatView");
        if (homeView != null) {
            homeView.destroy();
            homeView = null;
        }
    }
}
