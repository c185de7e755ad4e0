/*
 * Opens a real-name registration screen only for a logged-in user with a working network.
 * Otherwise it shows a toast and finishes the activity without installing any control. When both
 * checks pass, run sets the orientation and window features and installs the control. That
 * control's onCreateControl centers a fixed-width RealNameRegisterMainLayout inside a scroll view,
 * and back presses go to that layout first. When the control is destroyed, callers from outside
 * the SDK receive a null callback result.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ConnectivityUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

public class RealNameRegisterPlugin implements ActivityLauncher.LaunchCallback {

    /**
     * These fields are set in run and read by the inner control, so run must finish before the
     * control's callbacks use them.
     */
    private Activity activity;
    private Intent intent;
    private LinearLayout rootLayout;
    private RealNameRegisterMainLayout mainLayout;

    private Bundle extras;

    private boolean screenOrientation;

    @Override
    public void run(ActivityHost host, Intent intent) {

        // The function code is logged on entry, or -1 when the intent has none. onDestroyControl
        // logs the same value on exit.
        Logger.log("TRACE_ACCOUNT", "实名注册接口开始>>>FUNCTION_CODE=" + intent.getIntExtra("function_code", -1));

        activity = (Activity) host;
        this.intent = intent;

        extras = this.intent.getExtras();
        // An empty or missing access token is treated as not logged in.
        if (TextUtils.isEmpty(ChannelConfig.getAccessToken())) {
            ToastUtil.showToastWithGravity(activity, "请登录后使用此功能", 0, Gravity.BOTTOM);
            activity.finish();
        } else if (!ConnectivityUtils.isNetworkAvailable(activity)) {
            ToastUtil.showToastWithGravity(activity, ResourceStrings.getString(ResourceStrings.StringKey.network_not_connected), 0, Gravity.BOTTOM);
            activity.finish();
        } else {
            // A missing screen_orientation extra defaults to true.
            screenOrientation = extras.getBoolean("screen_orientation", true);
            HttpParams2.setScreenOrientation(screenOrientation, activity);

            // Both features are requested before onCreateControl calls setContentView, because
            // Android rejects feature requests once content has been set.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);

            try {
                ((ActivityControlHost) activity).setActivityControl(new RealNameRegisterControl(host));
            } catch (Exception e) {
                LoginLog.logWarnWithError("RealNameRegister", "set control in run error!", e);
            }
        }
    }

    private class RealNameRegisterControl extends BaseActivityControl {

        public RealNameRegisterControl(ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstance) {
            super.onCreateControl(savedInstance);
            // 创建内容
            rootLayout = new LinearLayout(activity);
            rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            rootLayout.setGravity(Gravity.CENTER);

            activity.setContentView(rootLayout);

            // The width is 320 dp converted to pixels for this display. The height follows the
            // content, and the surrounding scroll view lets taller content scroll.
            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(AppInfoUtils.dipToPx(activity, 320.0F), LinearLayout.LayoutParams.WRAP_CONTENT);

            // The layout receives the launch intent, so it sees the same extras that run read.
            mainLayout = new RealNameRegisterMainLayout(activity, intent);
            mainLayout.setLayoutParams(mainLayoutParams);

            ScrollView scrollView = new ScrollView(activity);
            scrollView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            scrollView.addView(mainLayout);

            rootLayout.addView(scrollView);

            // 软键盘不会弹出
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent intent) {
            super.onActivityResultControl(requestCode, resultCode, intent);
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onBackPressedControl() {
            // The default back handling runs only when handleBackPressed returns false.
            if (!mainLayout.handleBackPressed()) {
                super.onBackPressedControl();
            }
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();

            // An absent is_internal_invoke extra counts as an outside call, so by default this
            // branch runs.
            if (!intent.getBooleanExtra("is_internal_invoke", false)) {
            	//非SDK内部调用，返回失败的回调
                ((ActivityControlHost) activity).execCallback(null);
                activity.finish();
            }

            Logger.log("TRACE_ACCOUNT", "实名注册接口结束<<<FUNCTION_CODE=" + intent.getIntExtra("function_code", -1));

        }
    }
}
