/*
 * Resolves the login plugin's launch parameters. Each getter first reads an extra from the
 * launching Intent. If that is missing or empty, it falls back to a value from AppInfoUtils or
 * HttpParams2. If that is also empty, it returns the literal "default", so callers never get null
 * or an empty string.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.DebugConfig;

public class LaunchParams {
	
	public static boolean isDebugMode() {
		return DebugConfig.isDebug();
	}
	
	public static String getAppImei(Context appContext, Intent data) {
		String param = null;
		if (data != null) {
			param = data.getStringExtra("app_imei");
		}
		// Only this getter skips the device lookup when appContext is null.
		if (TextUtils.isEmpty(param) && appContext != null) {
			param = AppInfoUtils.getImei(appContext);
		}
		if (TextUtils.isEmpty(param)) {
			param = "default";
		}
		return param;
	}
	
	public static String getAppChannel(Context appContext, Intent data) {
		String param = null;
		if (data != null) {
			param = data.getStringExtra("app_channel");
		}
		if (TextUtils.isEmpty(param)) {
			param = AppInfoUtils.getAppChannel(appContext);
		}
		if (TextUtils.isEmpty(param)) {
			param = "default";
		}
		return param;
	}
	
	public static String getInsdkVersion(Intent data) {
		String param = null;
		if (data != null) {
			param = data.getStringExtra("insdk_version");
		}
		if (TextUtils.isEmpty(param)) {
			param = HttpParams2.getInsdkVersion();
		}
		if (TextUtils.isEmpty(param)) {
			param = "default";
		}
		return param;
	}
	
	public static String getAppKey(Context appContext, Intent data) {
		String param = null;
		if (data != null) {
			param = data.getStringExtra("app_key");
		}
		if (TextUtils.isEmpty(param)) {
			param = AppInfoUtils.getAppKey(appContext);
		}
		if (TextUtils.isEmpty(param)) {
			param = "default";
		}
		return param;
	}
	
}
