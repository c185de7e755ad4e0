/*
 * Tries to log in without showing any UI and reports the outcome as a JSON string to the
 * dispatcher callback. run prepares a LoginController from the intent and binds the account
 * service. onServiceConnected then queries the user list, and onQueryResult stores that list and
 * posts trySilentLogin. The login callback lands in onLoginFinished, which either delivers the
 * server JSON or falls back to the login screen or a failure JSON. The controller, intent and
 * callback are assigned in run and must exist before any listener method fires.
 */
package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.core.LoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.core.LoginController;
import com.qihoo.gamecenter.sdk.login.plugin.core.LoginListener;
import com.qihoo.gamecenter.sdk.login.plugin.core.LoginStateListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;

import java.util.LinkedList;

import org.json.JSONObject;

public class AutoLoginSilentTask implements ActivityLauncher.Task, LoginListener, LoginStateListener {

	private Context context;
	LoginController controller;
	/**
	 * The handler is created with the object, so posted work runs on the looper of the thread that
	 * constructed the task.
	 */
	Handler handler = new Handler();
	private Intent intent;
	private IDispatcherCallback callback;
	private long startTime = 0;
	private static final String TAG = "Plugin.AutoLoginSilentTask";
	
	public AutoLoginSilentTask(Context context) {
		this.context = context;
	}
	
	private void fetchRemoteUserList(LoginStateListener listener) {
		LoginLog.logArgs(TAG, "fetchRemoteUserList Entry!");
		controller.queryUserList(listener);
	}
	
	/**
	 * When no callback was supplied, nothing is posted and the controller is not finished.
	 */
	private void deliverResult(final String result) {
		if (callback != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					callback.onFinished(result);
					controller.finish();
					LoginLog.logArgs(TAG, "total cost = " + (System.currentTimeMillis() - startTime));
				}
			});
		}
	}
	
	private void onLoginFinished(JSONObject jo) {
		LoginLog.logArgs(TAG, "onLoginFinished Entry!");
		LoginLog.logArgs(TAG, "return data = " + (jo != null ? jo.toString() : "null"));
		// On success the offline flag is cleared first, so the result is not treated as offline.
		// The controller is reset in both branches.
		if (isLoginSuccess(jo)) {
			
	    	AccountManager.setOfflineMode(false);
			onSilentAutoLoginSuccess(jo);
		} else {
			onSilentAutoLoginFailed(jo);
		}
		controller.reset();
	}
	
	private void trySilentLogin() {
		if (isAutoLoginEnabled()) {
			startLoginFlow();
		} else {
			onSilentAutoLoginFailed(null);
		}
	}
	
	private boolean isLoginSuccess(JSONObject jo) {
		
		LoginLog.logArgs(TAG, "return data = " + (jo != null ? jo.toString() : "null"));
		boolean login_success = false;
		try {
			if (jo != null) {
				// A missing errno counts as -1, so only an explicit errno of 0 succeeds. In that
				// case the controller processes the result with its current state and the "auto"
				// type before true is returned.
				int error_code = jo.optInt("errno", -1);
				String error_msg = jo.optString("errmsg", null);
				if ((error_code == 0)) {
					String state = controller.getState();
					controller.handleLoginResult(jo, state, "auto", false);
					login_success =  true;
				}
			}
		} catch(Exception e) {
			LoginLog.logWarnWithError(TAG, "doOnWeiboLoginFine Exception!", e);
		}
		
		return login_success;
	}
	
	private void startLoginFlow() {
		LoginCallback loginCallback = new LoginCallback() {
			@Override
			public void onLoginResult(JSONObject jo) {
				onLoginFinished(jo);
			}
		};

		LoginParams loginParams = controller.buildLoginParams(true, true, null, null);
		controller.login(loginCallback, loginParams, false);
	}
	
	// Reports a failed login, or the offline mode result when offline mode is on.
	private void returnMockResult(JSONObject jo) {
		String result = null;
		// For example, with support_offline set and the network down, run left offline mode on, so
		// the result has errno 1 and offline login is marked; otherwise errno is -1.
		if (AccountManager.isOfflineMode()) {
			AccountManager.setOfflineLogin(true);
			result = "{\"data\":{\"mode\":\"offline\", \"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":1}";
		} else {
			result = "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":-1}";
		}
		deliverResult(result);
		LoginLog.logArgs(TAG, "total cost = " + (System.currentTimeMillis() - startTime));
	}
	
	private void onSilentAutoLoginFailed(JSONObject jo) {
		LoginLog.logArgs(TAG, "onSilentAutoLoginFailed Entry! jo = ", jo);
		// The intent is cloned so that the relaunched login screen gets function code 257 and no
		// further auto-login attempt, without altering the stored intent.
		boolean showDlg = intent.getBooleanExtra("show_dlg_on_failed_autologin", false);
		if (showDlg) {
			Intent realIntent = (Intent) this.intent.clone();
			realIntent.putExtra("function_code", 257);
			realIntent.putExtra("try_auto_login", false);
			HttpParams2.launchLogin(context, realIntent, callback);
		} else {
			returnMockResult(jo);
		}
	}
	
	private boolean isAutoLoginEnabled() {
		boolean mEnable = false;
		// Auto-login needs the preference to be on (it defaults to true) and the controller to be
		// idle. It also requires at least one saved account.
		if (LoginPrefs.getBoolean4(context, "gamecenter_sdk_plugin_key_setting_autologin", true)
				&& !controller.isBusy()) {
			controller.setAutoLogin(true);
			controller.setNoUi(true);
			mEnable = controller.getAccountCount() != 0;
		}
		return mEnable;
	}
	
	private void onSilentAutoLoginSuccess(JSONObject jo) {
		LoginLog.logArgs(TAG, "onSilentAutoLoginSuccess Entry! jo = ", jo);
		String result = jo.toString();
		deliverResult(result);
	}

	@Override
	public void onServiceDisconnected() {
    	LoginLog.logArgs(TAG, "onAccountSvcDisConnected Entry!");
	}

	@Override
	public void run(Context context, Intent intent, IDispatcherCallback cb) {
		LoginLog.logArgs(TAG, "run Entry!");
		// Silent mode and the token response type are set before the controller is built from the
		// intent.
		AccountManager.setSilentMode(true);
		intent.putExtra("response_type", "token");
		startTime = System.currentTimeMillis();
		this.intent = intent;
		this.callback = cb;
		this.controller = new LoginController(this.context, this.intent);
		controller.setScreenOrientation(this.intent.getBooleanExtra("screen_orientation", true));
		controller.setNotCheckAuth(false);
		controller.reset();
        
        AccountManager.reset();
        boolean supportOffline = intent.getBooleanExtra("support_offline", false);
        AccountManager.setSupportOffline(supportOffline);
        
		// When offline support is requested, offline mode is switched on up front. With no network
		// the task fails at once and never binds the service.
		if(AccountManager.isSupportOffline()){
    		AccountManager.setOfflineMode(true);
    		Context checkContext = this.context;
			if (!HttpParams2.isNetworkAvailable(checkContext)){
    			LoginLog.logArgs(TAG, "net work is not OK!");
    			onSilentAutoLoginFailed(null);
    			return;
    		}
    	}
		
        controller.bindAccountService((LoginListener)this);
	}

	@Override
	public void onServiceConnected(boolean hasLogined) {
		LoginLog.logArgs(TAG, "service interface ", (controller.getAccountService() == null ? "null!" : "getted!"));
		fetchRemoteUserList(this);
	}

	@Override
	public void onQueryResult(String[] userDatas) {
		LinkedList userList = controller.parseUserList(userDatas);
		controller.setUserList(userList);
		// Posting to the handler runs the login attempt on the handler's thread rather than inside
		// the query callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				trySilentLogin();
			}
		});
	}
}
