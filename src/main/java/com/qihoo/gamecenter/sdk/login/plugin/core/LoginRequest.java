package com.qihoo.gamecenter.sdk.login.plugin.core;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.util.HashMap;

/**
 * 帐号接口UserIntf.login的URL：密码以md5发送，验证码及其sc/uc按需带上。
 */
public class LoginRequest {

	public static String buildLoginUrl(String account, String password, String captcha, boolean keepAlive,
			String sc, String uc, int versionCode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "UserIntf.login");
		params.put("account", account);
		params.put("password", Md5Util.md5(password));
		params.put("is_keep_alive", keepAlive ? "1" : "0");
		putIfSet(params, "captcha", captcha);
		putIfSet(params, "sc", sc);
		putIfSet(params, "uc", uc);
		return UrlSigner.buildUrl(params, versionCode);
	}

	private static void putIfSet(HashMap<String, String> params, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			params.put(key, value);
		}
	}
}
