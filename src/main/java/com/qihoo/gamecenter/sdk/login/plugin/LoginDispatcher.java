package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.ActivationCodeLayer;
import com.qihoo.gamecenter.sdk.login.plugin.activity.AccountLoginPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.activity.OfflineLoginPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.activity.RandomAccountLoginPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.activity.RealNameRegisterPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.activity.RegisterPlugin;
import com.qihoo.gamecenter.sdk.login.plugin.activity.WebViewLayer;
import com.qihoo.gamecenter.sdk.login.plugin.social.LoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;

/**
 * 登录模块的分发器：SocialDispatcher把带0x100位的功能码交给它。
 */
public class LoginDispatcher implements Dispatcher {

	public static final int FUNC_LOGIN = 257;
	public static final int FUNC_SWITCH_ACCOUNT = 258;
	public static final int FUNC_WEB_PAGE = 263;
	public static final int FUNC_QIHOO_LOGIN = 268;
	public static final int FUNC_ACTIVATION_CODE = 270;
	/** 注册、实名注册、随机帐号登录的界面（RegisterPlugin、RealNameRegisterPlugin、RandomAccountLoginPlugin）。 */
	public static final int FUNC_REGISTER = 272;
	public static final int FUNC_REAL_NAME_REGISTER = 273;
	public static final int FUNC_RANDOM_ACCOUNT_LOGIN = 274;

	private static final String TAG = "Plugin.LoginDispatcher";

	@Override
	public void execute2(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
		switch (functionCode) {
		case FUNC_LOGIN:
		case FUNC_SWITCH_ACCOUNT:
			new LoginTask().run(context, intent, callback);
			break;
		default:
			if (callback != null) {
				callback.onFinished(HttpParams2.buildResult(-1, "unknown function code: " + functionCode));
			}
		}
	}

	@Override
	public void startOutSDK(ActivityHost host, int functionCode, Intent intent) {
		LoginLog.logArgs(TAG, "startOutSDK ", functionCode);
		Activity activity = (Activity) host;
		ZalreLorLoginManager qiku = ZalreLorLoginManager.getInstance();
		switch (functionCode) {
		case FUNC_LOGIN:
		case FUNC_SWITCH_ACCOUNT:
		case FUNC_QIHOO_LOGIN:
			if (!HttpParams2.isNetworkAvailable(activity) && intent.getBooleanExtra("support_offline", false)) {
				new OfflineLoginPlugin().run(host, intent);
			} else if (qiku.isEnabled() && functionCode != FUNC_SWITCH_ACCOUNT && functionCode != qiku.getQihooFuncCode()) {
				qiku.showLoginUi(host, intent);
			} else {
				new AccountLoginPlugin().run(host, intent);
			}
			break;
		case FUNC_WEB_PAGE:
			new WebViewLayer().run(host, intent);
			break;
		case FUNC_ACTIVATION_CODE:
			new ActivationCodeLayer().run(host, intent);
			break;
		case FUNC_REGISTER:
			new RegisterPlugin().run(host, intent);
			break;
		case FUNC_REAL_NAME_REGISTER:
			new RealNameRegisterPlugin().run(host, intent);
			break;
		case FUNC_RANDOM_ACCOUNT_LOGIN:
			new RandomAccountLoginPlugin().run(host, intent);
			break;
		default:
			activity.finish();
		}
	}
}
