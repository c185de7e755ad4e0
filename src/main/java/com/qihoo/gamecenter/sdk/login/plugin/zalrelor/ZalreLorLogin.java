package com.qihoo.gamecenter.sdk.login.plugin.zalrelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.L10NString;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.qiku.QikuAccount;
import com.zalrelor.uac.android.api.support.UserInfo;
import com.zalrelor.uac.android.common.util.KVUtils;

/**
 * 奇酷帐号登录：先让用户选用系统的奇酷帐号或360帐号，选奇酷帐号时经奇酷帐号SDK登录，
 * 取得绑定的360帐号（qid与access token）、奇酷token与帐号资料，结果交给LoginCallback。
 */
public class ZalreLorLogin {

	public static interface LoginCallback {
		public void onLoginCancel();

		public void onLoginClick360();

		public void onLoginError(int errno, String title, String errmsg);

		public void onLoginSuccess(int errno, String title, String errmsg, String userId, String accessToken, String openId,
				Bundle userInfo, QikuTokenInfo tokenInfo);
	}

	/** 奇酷帐号的token，支付前校验用。 */
	public static class QikuTokenInfo {
		public final String accessToken;
		public final String openId;

		public QikuTokenInfo(String accessToken, String openId) {
			this.accessToken = accessToken;
			this.openId = openId;
		}

		public boolean isValid() {
			return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId);
		}
	}

	private static final String TAG = "ZalreLorLogin";
	private static final String ERROR_TITLE = "奇酷帐号登录失败";

	private final QikuAccount qikuAccount;
	private final UserInfo userInfo;
	private final Handler handler;
	private final LoginCallback callback;

	public ZalreLorLogin(QikuAccount qikuAccount, UserInfo userInfo, Handler handler, LoginCallback callback) {
		this.qikuAccount = qikuAccount;
		this.userInfo = userInfo;
		this.handler = handler;
		this.callback = callback;
	}

	/** 取消与出错都交给callback，各步只处理结果。 */
	private abstract class Step implements OnResultListener {
		@Override
		public void onCancel() {
			callback.onLoginCancel();
		}

		@Override
		public void onError(ErrInfo err) {
			LoginLog.logArgs(TAG, "qiku login error: ", err);
			String msg = err.getMessage();
			callback.onLoginError(err.getError(), ERROR_TITLE, TextUtils.isEmpty(msg) ? "请稍后再试" : msg);
		}
	}

	public void login(final Activity activity, final Intent intent) {
		final WhiteDialogViewWithShade dialog = new WhiteDialogViewWithShade(activity);
		dialog.getDialogView().setText(L10NString.getString("umgr_change_account_tip"));
		dialog.getDialogView().setLeftButtonText(L10NString.getString("umgr_360_name"));
		dialog.getDialogView().setRightButtonText(L10NString.getString("umgr_change_use_old"));
		dialog.getDialogView().setListener(new DialogListener() {
			@Override
			public void onCancel() {
				dialog.setVisibility(View.GONE);
				callback.onLoginClick360();
			}

			@Override
			public void onRetry() {
				dialog.setVisibility(View.GONE);
				loginQiku(activity, intent);
			}

			@Override
			public void onClose() {
				dialog.setVisibility(View.GONE);
				callback.onLoginCancel();
			}
		});
		activity.addContentView(dialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void loginQiku(Activity activity, Intent intent) {
		Bundle bundle = new Bundle();
		bundle.putString("responseType", "360token");
		bundle.putString("scope", "basic");
		bundle.putString("screenOrientation", intent.getBooleanExtra("screen_orientation", true) ? "landscape" : "portrait");
		bundle.putString("from", activity.getPackageName());
		qikuAccount.login(activity, bundle, handler, new Step() {
			@Override
			public void onResult(Bundle data) {
				final String userId = KVUtils.get(data, "tuid");
				final String accessToken = KVUtils.get(data, "taccesstoken");
				final String openId = KVUtils.get(data, "openId");
				final QikuTokenInfo tokenInfo = new QikuTokenInfo(KVUtils.get(data, "accessToken"), openId);
				userInfo.getUserInfo(tokenInfo.accessToken, handler, new Step() {
					@Override
					public void onResult(Bundle info) {
						callback.onLoginSuccess(0, "", "登录成功", userId, accessToken, openId, info, tokenInfo);
					}
				});
			}
		});
	}
}
