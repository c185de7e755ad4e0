package com.qihoo.gamecenter.sdk.common.sign;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 帐号接口（accounts.example/api.php）的URL：参数串用getKey()做DES加密、Base64后放在parad里；
 * 接口的返回内容用同一个key加密，decrypt解开。
 */
public class UrlSigner {

	public static final String ACCOUNTS_API = "https://accounts.example/api.php?";
	private static final String KEY = "Ax#9qLm2";

	public static String getKey() {
		return KEY;
	}

	/** 短信等场合使用的app签名。 */
	public static String sign(String appKey) {
		return Md5Util.md5((appKey == null ? "" : appKey) + KEY);
	}

	public static String buildSignedUrl(Map params, String appKey) {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Object o : params.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			sorted.put(String.valueOf(entry.getKey()), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
		}
		if (!TextUtils.isEmpty(appKey)) {
			sorted.put("from", appKey);
		}
		sorted.put("format", "json");
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : sorted.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			return null;
		}
		String parad = CryptoUtils.encrypt(query.toString(), KEY);
		return parad == null ? null : ACCOUNTS_API + "parad=" + parad + "&sig=" + sign(parad);
	}

	public static String signUrl(Map params, String appKey) {
		return buildSignedUrl(params, appKey);
	}

	public static String buildUrl(Map params, int versionCode) {
		params.put("v", String.valueOf(versionCode));
		return buildSignedUrl(params, null);
	}

	/**
	 * 解密帐号接口的返回内容；不是本类生成的URL或内容不是密文时返回null。
	 */
	public static String decrypt(String url, String content) {
		if (url == null || !url.contains("parad=") || TextUtils.isEmpty(content)) {
			return null;
		}
		return CryptoUtils.decrypt(content.trim(), KEY);
	}

	/** 解密返回内容，内容不是密文时原样返回。 */
	public static String sign(String url, String res) {
		String plain = decrypt(url, res);
		return TextUtils.isEmpty(plain) ? res : plain;
	}
}
