/*
 * Shows the rapid registration screen. run sets the requested screen orientation and installs a
 * control. That control's onCreateControl builds a RegisterMainLayout from the activity and the
 * launch intent, then shows it centered inside a scroll view. createMainLayout must run before
 * showMainLayout, because showMainLayout adds the mainLayout field to the scroll view. The layout
 * gets the first chance to handle back presses.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

public class RegisterPlugin implements ActivityLauncher.LaunchCallback {

    /**
     * These fields are set by run and read by the helper methods when the inner control calls
     * them, so run must come first.
     */
    private Activity activity;
    private Intent intent;
    private RegisterMainLayout mainLayout;

    private void createMainLayout() {
        mainLayout = new RegisterMainLayout(activity, intent);
    }

    private void showMainLayout() {
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        scrollView.addView(mainLayout);

        // The width is fixed at 320 dp converted to pixels and the content is centered. The height
        // wraps the content, and the scroll view handles any overflow.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(HttpParams2.dipToPx(activity, 320.0F), LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        activity.setContentView(scrollView, layoutParams);
    }

    @Override
    public void run(ActivityHost host, Intent intent) {
        activity = (Activity) host;
        this.intent = intent;
        // A missing screen_orientation extra defaults to true.
        boolean isHorizontal = this.intent.getExtras().getBoolean("screen_orientation", true);
        HttpParams2.setScreenOrientation(isHorizontal, activity);
        try {
            ((ActivityControlHost) activity).setActivityControl(new RegisterControl((ActivityHost) activity));
        } catch (Exception e) {
            LoginLog.logWarnWithError("Register", "set control in run error!", e);
        }
    }

    private class RegisterControl extends BaseActivityControl {

        public RegisterControl(ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstance) {
            super.onCreateControl(savedInstance);

            createMainLayout();
            showMainLayout();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onBackPressedControl() {
            // The default back action runs only when the layout returns false, meaning it did not
            // handle the press itself.
            if (!mainLayout.handleBackPressed()) {
                super.onBackPressedControl();
            }
        }
    }
}
