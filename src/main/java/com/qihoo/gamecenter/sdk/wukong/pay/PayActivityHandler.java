/*
 * Opens the recharge screen inside a host activity that is driven by a control object. run first
 * records a default pay_status of 0 as the activity result. If there is no login token or no
 * network, it shows a toast and finishes the activity; otherwise it uses reflection to hand the
 * activity a PayActivityControl. That control builds a PayView in onCreateControl and, on destroy,
 * asks the view to write its final status as the result, replacing the default. The inner control
 * reads the outer activity, intent and landscape fields, so run must happen before any control
 * callback.
 */
package com.qihoo.gamecenter.sdk.wukong.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.util.ConnectivityUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PayActivityHandler implements ActivityLauncher.LaunchCallback {
	private Activity activity;
	private Intent intent;
	private boolean landscape = false;

	@Override
	public void run(ActivityHost host, final Intent intent) {
		// The host is expected to be an Activity; any other host makes this cast throw
		// ClassCastException.
		this.activity = (Activity) host;
		this.intent = intent;
		// Set first so that every early finish below, and any exit before PayView reports a
		// status, returns pay_status 0.
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("pay_status", 0));
		if (TextUtils.isEmpty(ChannelConfig.getLoginToken())) {
			ToastUtil.showToastWithGravity(activity, "请登录后使用此功能", 0, 80);
			activity.finish();
		} else if (!ConnectivityUtils.isNetworkAvailable(activity)) {
			ToastUtil.showToastWithGravity(activity, ResourceStrings
					.getString(ResourceStrings.StringKey.network_not_connected), 0, 80);
			activity.finish();
		} else {
			// Read only when the intent exists; otherwise landscape keeps false.
			if (this.intent != null) {
				landscape = this.intent.getBooleanExtra("screen_orientation",
						false);
			}

			// getDeclaredMethod searches only methods declared on the activity's own runtime
			// class, not inherited ones. Each reflective failure is only logged, so the activity
			// stays open with no control attached.
			try {
				Method setActivityControl = activity.getClass().getDeclaredMethod(
						"setActivityControl", new Class<?>[]{ActivityHost.class});
				setActivityControl.invoke(activity, new Object[]{new PayActivityControl(
						host)});
			} catch (SecurityException e) {
				WukongLog.error("WukongPay", e.toString());
			} catch (NoSuchMethodException e) {
				WukongLog.error("WukongPay", e.toString());
			} catch (IllegalArgumentException e) {
				WukongLog.error("WukongPay", e.toString());
			} catch (IllegalAccessException e) {
				WukongLog.error("WukongPay", e.toString());
			} catch (InvocationTargetException e) {
				WukongLog.error("WukongPay", e.toString());
			}

		}
	}

	private class PayActivityControl extends BaseActivityControl {
		private PayView payView;
		private boolean landscape = false;

		public PayActivityControl(ActivityHost activity) {
			super(activity);
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
		}

		@Override
		public void onBackPressedControl() {
			WukongLog.info("WukongPay", "onBackPressedControl");
			// Until onCreateControl has built the view, back presses are consumed here without
			// finishing the activity.
			if (this.payView == null) {
				return;
			}
			if (PayActivityHandler.this.activity != null) {
				PayActivityHandler.this.activity.finish();
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);

			// The window background is kept only when the caller supplied this extra; otherwise it
			// is cleared so the view's own background shows.
			if (!PayActivityHandler.this.intent.hasExtra("ui_background_pictrue")) {
				PayActivityHandler.this.activity.getWindow().setBackgroundDrawable(null);
			}
			// Building the view also starts the pay info request.
			payView = new PayView(PayActivityHandler.this.activity, PayActivityHandler.this.landscape);
			PayActivityHandler.this.activity.setContentView(payView);

		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			// Writes the view's latest payStatus as the activity result, so the caller sees the
			// last payment outcome instead of the 0 set in run.
			if (this.payView != null) {
				this.payView.finishWithResult();
			}
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
		}

		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			if (this.landscape) {
			}
		}
	}

}
