/*
 * Shows a dialog after a random-account login and lets the user either close it or start binding a
 * phone number before the host activity is finished. run applies the requested orientation, drops
 * the title bar and installs the control. onCreateControl builds the dialog and fills in the login
 * name from the intent. Closing the dialog, failing to start the bind, or receiving the reply
 * broadcast all end in finishLogin. The activity and intent fields set in run are shared with the
 * inner control.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorTips;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RandomAccountLoginFinishDialog;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.zentero.qcoinpay.QcoinUtil;

public class RandomAccountLoginPlugin implements ActivityLauncher.LaunchCallback {

	private Activity activity;
	private Intent intent;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		this.intent = intent;
		// A missing screen_orientation extra defaults to true. The title feature is requested here
		// because Android accepts window features only before setContentView, which
		// onCreateControl calls later.
		boolean isHorizontal = this.intent.getExtras().getBoolean("screen_orientation", true);
		HttpParams2.setScreenOrientation(isHorizontal, activity);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			((ActivityControlHost) activity).setActivityControl(new RandomAccountLoginControl(
					(ActivityHost) activity));
		} catch (Throwable e) {
			LoginLog.logWarnWithError("", "set control in run error!", e);
			e.printStackTrace();
		}
	}

	private class RandomAccountLoginControl extends BaseActivityControl {

		RandomAccountLoginFinishDialog dialog;

		public RandomAccountLoginControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstance) {
			super.onCreateControl(savedInstance);
			RelativeLayout rootView = new RelativeLayout(activity);
			rootView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			rootView.setGravity(Gravity.CENTER);
			dialog = new RandomAccountLoginFinishDialog(activity, new RandomAccountLoginFinishDialog.Callback() {
				@Override
				public void onClose() {
					finishLogin();
				}
				@Override
				public void onBindPhone() {
					// When checkNetwork returns false, the dialog stays open and nothing else
					// happens.
					boolean ret = HttpParams2
							.checkNetwork((Context) activity, ErrorTips.getTip(ErrorTips.ErrorType.network_not_connected), (String) null);
					if (!ret) {
						return;
					}
					dialog.dismiss();
					// If the bind screen could not be started, the login is closed at once rather
					// than leaving the activity open with the dialog already dismissed.
					if (!bindPhoneNumber()) {
						finishLogin();
					}

				}
			});
			rootView.addView(dialog);
			activity.setContentView(rootView);

			dialog.setLoginName(intent.getStringExtra("login_name"));
		}

		@Override
		public void onBackPressedControl() {
			dialog.handleBack();
		}

		/**
		 * Returns true only when the bind screen was launched; the activity then stays open until
		 * the receiver below is triggered. Each of the first two protect entries must be longer
		 * than two characters and has its first two characters dropped, so an entry "abcd" gives
		 * "cd". With fewer than two entries it returns false without a toast. An entry that is too
		 * short or empty shows a toast and returns false.
		 */
		private boolean bindPhoneNumber() {
			String[] protect = AccountManager.getProtectInfo();
			boolean result = false;

			if (protect != null && protect.length >= 2) {
				String mobile1 = null;
				String mobile2 = null;
				if (!TextUtils.isEmpty(protect[0]) && protect[0].length() > 2) {
					mobile1 = protect[0].substring(2);
				}
				if (!TextUtils.isEmpty(protect[1]) && protect[1].length() > 2) {
					mobile2 = protect[1].substring(2);
				}

				if (TextUtils.isEmpty(mobile1) || TextUtils.isEmpty(mobile2)) {
					ToastUtil.showToast(activity, "登录状态丢失");
					return false;
				}

				// The receiver unregisters itself on the first broadcast, so later broadcasts with
				// the same action do not reach finishLogin again.
				final BroadcastReceiver receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						try {
							context.unregisterReceiver(this);
							finishLogin();
						} catch (Throwable e) {
							LoginLog.logArgs("", "unregister bind receiver error: ", e);
							e.printStackTrace();
						}
					}
				};
				try {
					// The action is the package name joined with the same mg_is_caller tag that is
					// passed to bindPhoneNunmber below.
					IntentFilter filter = new IntentFilter(activity.getPackageName() + "mg_is_caller");
					// From API 33 the form with a flag is used, and RECEIVER_NOT_EXPORTED limits
					// delivery to broadcasts from this app.
					if (Build.VERSION.SDK_INT >= 33) {
						activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						activity.registerReceiver(receiver, filter);
					}
					QcoinUtil.bindPhoneNunmber(
							activity,
							AccountManager.getAuthToken(),
							mobile1,
							mobile2,
							"mg_is_caller",
							"绑定手机号可以找到更多好友，还能用于找回密码哦~",
							"绑定手机号需要短信确认，验证码已下发至",
							null
					);
					result = true;
				} catch (Throwable e) {
					LoginLog.logArgs("", "call bind phone error: ", e);
					e.printStackTrace();
					result = false;
				}
			}
			return result;
		}

		/**
		 * Common exit for every path. It dismisses the dialog, reports "finished" to the host
		 * callback and then finishes the activity.
		 */
		private void finishLogin() {
			dialog.dismiss();
			((ActivityControlHost) activity).execCallback("finished");
			activity.finish();
        }

    }

}
