/*
 * Static entry points for the SDK: init stores the Activity and starts setup, showHomeFloat lazily
 * creates a WukongFloatManager and shows the home float, and destroy releases the manager and
 * clears the stored Activity. showHomeFloat returns false until init has stored an Activity.
 */
package com.qihoo.gamecenter.sdk.wukong;

import android.app.Activity;
import android.content.Context;

import com.external.sdk.core.SdkInitializer;
import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.wukong.cloud.CloudControl;
import com.qihoo.gamecenter.sdk.wukong.floatview.MoveOnTouchListener;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeGameVideoView;

/**
 * @description 悟空sdk全局API
 */
public class WukongSdk {



    public static Activity activity = null;
    public static WukongFloatManager floatManager = null;

    /**
     * 初始化悟空SDK
     *
     * @return 成功返回true，失败返回false
     */
    public static boolean init(Activity activity) {
        if (activity == null) {
            return false;
        }

        // Stored before the context check, so a false return from that check still leaves this
        // Activity set.
        WukongSdk.activity = activity;
        Context context = activity.getApplicationContext();
        if (context == null) {
            return false;
        }

        SdkInitializer.init(context);
        CloudControl.fetchCloudControl(context);
        MoveOnTouchListener.resetSavedPosition();
        return true;
    }

    /**
     * 显示悟空主页面
     *
     * @return 成功返回true，失败返回false
     */
    public static boolean showHomeFloat() {
        if (activity == null) {
            return false;
        }

        ErrorReporter.report(activity, "360sdk_wukong_homepage_show");

        // The manager keeps the Activity it was built with; a later init with another Activity
        // reaches it only after destroy clears floatManager.
        if (null == floatManager) {
            floatManager = new WukongFloatManager(activity);
        }

        return floatManager.showFloat(WukongFloatManager.FloatShowType.Float_Show_Home, null);
    }

    /**
     * 释放悟空SDK
     */
    public static void destroy() {
        if (floatManager != null){
            floatManager.release();
            floatManager = null;
        }

        activity =null;

        DefaultModeGameVideoView.resetMobileDataConfirmed();
    }

}
