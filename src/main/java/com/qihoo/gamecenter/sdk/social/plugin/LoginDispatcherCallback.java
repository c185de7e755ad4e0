/*
 * Intercepts a login result before it reaches the wrapped callback. For function codes 257 and 258
 * with an Android Context, the result is either post-processed by LoginResultHandler or held back
 * while an activation request is dispatched. The activation path runs only when the intent asks
 * for it, the current account is not yet activated and the result's errno is 0. Any other function
 * code passes the string through unchanged.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.ActivationCodeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.result.LoginResults;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.social.plugin.core.LoginResultHandler;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import org.json.JSONObject;

/**
 * Wraps a login callback and runs the activation code step when the login
 * request asks for it.
 */
public class LoginDispatcherCallback implements IDispatcherCallback {

	/**
	 * Declared as Object and cast to Context only after the instanceof check in onFinished.
	 */
	private Object context = null;
	private Intent intent = null;
	private int functionCode = -1;
	private IDispatcherCallback callback = null;

	public LoginDispatcherCallback(Object context,
			Intent intent, int functionCode, IDispatcherCallback callback) {
		this.context = context;
		this.intent = intent;
		this.functionCode = functionCode;
		this.callback = callback;
	}

	/**
	 * True only for JSON whose errno is 0; a missing errno defaults to -1, and unparsable input is
	 * logged and yields false.
	 */
	private boolean isLoginResultOK(String result) {

		try {
			JSONObject o = new JSONObject(result);
			if (0 == o.optInt("errno", -1))
				return true;
		} catch (Throwable e) {
			e.printStackTrace();
			SocialLog.logDebugError("DispatcherCallback4LoginModule",
					"isLoginResultOK error: ", e);
		}

		return false;
	}

	@Override
	public void onFinished(String loginResultString) {
		if ((257 == functionCode || 258 == functionCode)
				&& (context instanceof Context)) {

			// The JSON parse in isLoginResultOK runs last, only when activation is requested and
			// the account is not yet activated.
			if (intent.getBooleanExtra("need_activation_code", false)
					&& !ActivationCodeHelper.isUserActivated(((Context) context),
							AccountManager.getQid())
					&& isLoginResultOK(loginResultString)) {
				SocialLog.logMessage("DispatcherCallback4LoginModule",
						new Object[] { "invoke activation code logic!" });
				Intent intent = new Intent();
				intent.putExtra("function_code", 270);
				intent.putExtra("is_in_sdk_call", true);
				// Keeps the original request's orientation, defaulting to true.
				intent.putExtra("screen_orientation", this.intent.getBooleanExtra(
						"screen_orientation", true));
				// Copied because loginResultString is reassigned below, so the anonymous class
				// cannot capture it.
				final String originalResult = loginResultString;

				DbCloser.dispatch((Context) context, intent, new IDispatcherCallback() {

					@Override
					public void onFinished(String activeCodeActivityResultString) {
						boolean activeResult = false;
						try {
							JSONObject json = new JSONObject(
									activeCodeActivityResultString);
							// A missing key or an unparsable response counts as not activated.
							activeResult = json.optBoolean(
									"activated", false);
						} catch (Throwable e) {
							e.printStackTrace();
						}

						String result = originalResult;
						if (activeResult) {
							result = LoginResultHandler.process(
									(Context) LoginDispatcherCallback.this.context,
									originalResult);
						} else {
							// A failed activation replaces the login result and clears the login
							// state, so no session is left behind.
							result = LoginResults.NOT_ACTIVATED;
							AccountManager.clearLoginState();
						}

						if (LoginDispatcherCallback.this.callback != null) {
							LoginDispatcherCallback.this.callback
									.onFinished(result);
						}
					}
				});

				// The wrapped callback is called from the dispatch callback instead, so returning
				// here avoids a second delivery.
				return;
			}

			loginResultString = LoginResultHandler.process((Context) context,
					loginResultString);
		}

		if (callback != null) {
			callback.onFinished(loginResultString);
		}
	}

}
