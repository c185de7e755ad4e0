package com.qihoo.gamecenter.sdk.login.plugin.core;

import org.json.JSONObject;

/**
 * LoginController.login的结果（主线程回调）。
 */
public interface LoginCallback {

	void onLoginResult(JSONObject result);
}
