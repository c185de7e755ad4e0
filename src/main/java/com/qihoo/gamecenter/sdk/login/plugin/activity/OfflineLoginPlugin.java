/*
 * Handles a launch by installing a control on the host activity that ends the activity at once
 * with an offline-mode result. run keeps the launch intent in a field that the control reads
 * later. onCreateControl defers the finish step, which picks the result, may mark the account as
 * logged in offline, passes the result to the host callback and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

public class OfflineLoginPlugin implements ActivityLauncher.LaunchCallback {

	/**
	 * Read by finishOffline. It stays null until run has been called, and the null check there
	 * allows for that.
	 */
	private Intent intent = null;

	@Override
	public void run(ActivityHost host, Intent intent) {
		this.intent = intent;
		LoginLog.logArgs("Plugin.OfflineLoginLayer", "run entry!");
		final Activity activity = (Activity) host;
		try {
			((ActivityControlHost) activity).setActivityControl(new OfflineLoginControl((ActivityHost) activity));
		} catch (Exception e) {
			LoginLog.logWarnWithError("Plugin.OfflineLoginLayer", "set control in run error!", e);
		}
	}

	private class OfflineLoginControl extends BaseActivityControl {

		Activity activity;

		public OfflineLoginControl(ActivityHost host) {
			super(host);
			this.activity = (Activity) host;
		}

		private void finishOffline() {
			String res = "{\"data\":{\"mode\":\"offline\", \"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":1}";
			boolean isLogout = true;
			// Function code 258 gets an error result instead of the offline login JSON, and the
			// offline flag is left unchanged.
			if (intent != null && 258 == intent.getIntExtra("function_code", -1)) {
				res = HttpParams2.buildResult(-2, "not support in offline mode");
				isLogout = false;
			}
			if (isLogout) {
				AccountManager.setOfflineLogin(true);
			}
			((ActivityControlHost) activity).execCallback(res);
			activity.finish();
		}

		@Override
		public void onCreateControl(Bundle savedInstance) {
			LoginLog.logArgs("Plugin.OfflineLoginControl", "onCreateControl Entry!");
			super.onCreateControl(savedInstance);
			// Posting with zero delay runs finishOffline on a later pass of this thread's message
			// loop, after onCreateControl has returned, so the activity is not finished from
			// inside its own creation.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finishOffline();
				}
			}, 0L);
		}
	}

}
