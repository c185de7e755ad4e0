package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ConnectivityUtils;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 游戏中心接口的请求参数：应用参数明文，用户参数用一次性DES key加密（params），
 * key用UrlSigner.getKey()加密（ek），sign为签名参数与key的md5。带key的返回内容用同一key解密。
 */
public class HttpParams2 {

	private static final String TAG = "Plugin.HttpParams2";
	private static final String SDK_VERSION = "1.0.0";
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static class NameValue extends BasicNameValuePair {

		public NameValue(String name, String value) {
			super(name, value);
		}
	}

	private static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	public static String generateNonce() {
		return randomString(16);
	}

	public static String getNonce() {
		return generateNonce();
	}

	/** 一次性的8字符DES key。 */
	public static String generateSecretKey() {
		return randomString(8);
	}

	public static String getDesKey() {
		return generateSecretKey();
	}

	public static String getSecret() {
		return generateSecretKey();
	}

	public static String getSignKey() {
		return generateSecretKey();
	}

	public static String getSdkToken() {
		return generateNonce();
	}

	public static String getSdkVersion() {
		return SDK_VERSION;
	}

	public static String getInsdkVersion() {
		return SDK_VERSION;
	}

	public static String getVersionName() {
		return SDK_VERSION;
	}

	public static String getMachineId(Context context) {
		return AppInfoUtils.getMidSource(context);
	}

	private static String join(List params, boolean encode) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Object o : params) {
				NameValuePair p = (NameValuePair) o;
				String value = p.getValue() == null ? "" : p.getValue();
				sb.append(sb.length() > 0 ? "&" : "").append(p.getName()).append('=')
						.append(encode ? URLEncoder.encode(value, "UTF-8") : value);
			}
		}
		return sb.toString();
	}

	/** 签名：签名参数按名字排序拼成 k=v&k=v，加上key取md5。 */
	public static String sign(List signParams, String key) {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		if (signParams != null) {
			for (Object o : signParams) {
				NameValuePair p = (NameValuePair) o;
				sorted.put(p.getName(), p.getValue() == null ? "" : p.getValue());
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		return Md5Util.md5(sb.toString() + key);
	}

	public static String buildSignedUrl(String base, List appParams, List userParams, List signParams, String key) {
		try {
			StringBuilder url = new StringBuilder(base);
			if (!base.endsWith("?") && !base.endsWith("&")) {
				url.append(base.contains("?") ? '&' : '?');
			}
			String app = join(appParams, true);
			if (app.length() > 0) {
				url.append(app).append('&');
			}
			url.append("params=").append(URLEncoder.encode(encrypt(join(userParams, true), key), "UTF-8"));
			url.append("&ek=").append(URLEncoder.encode(encrypt(key, UrlSigner.getKey()), "UTF-8"));
			url.append("&sign=").append(sign(signParams, key));
			return url.toString();
		} catch (Exception e) {
			LoginLog.logError(TAG, "buildUrl error", e);
			return null;
		}
	}

	public static String buildUrl(String base, List appParams, List userParams, List signParams, String key) {
		return buildSignedUrl(base, appParams, userParams, signParams, key);
	}

	public static String encrypt(String content, String key) {
		return CryptoUtils.encrypt(content, key);
	}

	/** 解密带key请求的返回内容（或本地加密的内容）；不是密文时为null。 */
	public static String decryptResponse(String content, String key) {
		return content == null || key == null ? null : CryptoUtils.decrypt(content.trim(), key);
	}

	public static String decryptResult(String content, String key) {
		return decryptResponse(content, key);
	}

	public static String decode(String content, String key) {
		return decryptResponse(content, key);
	}

	public static String decrypt(String content, String key) {
		return decryptResponse(content, key);
	}

	/**
	 * 解析ServerAgentWrap带key请求的结果：解密后为JSON；请求失败时结果是明文 {"errno","errmsg"}。
	 */
	public static HttpResponse2 parseResponse(String tag, Context context, String content, String key, String url) {
		HttpResponse2 response = new HttpResponse2();
		response.rawBody = content;
		String body = decryptResponse(content, key);
		response.body = TextUtils.isEmpty(body) ? content : body;
		try {
			response.json = new JSONObject(response.body);
		} catch (Exception e) {
			LoginLog.logWarn(tag, "parse response error, url = " + url + " content = " + content);
		}
		return response;
	}

	public static String buildResult(int errno, String errmsg) {
		try {
			JSONObject json = new JSONObject();
			json.put("errno", errno);
			json.put("errmsg", errmsg);
			return json.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** 网络可用时为true，否则提示tip。 */
	public static boolean checkNetwork(Context context, String tip, String unused) {
		if (ConnectivityUtils.isNetworkAvailable(context)) {
			return true;
		}
		if (!TextUtils.isEmpty(tip)) {
			ToastUtil.showToast(context, tip);
		}
		return false;
	}

	/** 系统有ClipData剪贴板（API 11起）时为true（分享到剪贴板用）。 */
	public static boolean isSupported(Context context) {
		return android.os.Build.VERSION.SDK_INT >= 11;
	}

	public static boolean isNetworkAvailable(Context context) {
		return ConnectivityUtils.isNetworkAvailable(context);
	}

	public static int dip2px(Context context, float dp) {
		return AppInfoUtils.dipToPx(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean showNetworkTip(Activity activity, String tip, String unused) {
		return checkNetwork(activity, tip, unused);
	}

	public static void setScreenOrientation(boolean landscape, Activity activity) {
		activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	public static void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
		Matrix.invokeActivity(context, intent, callback);
	}

	public static void launchLogin(Context context, Intent intent, IDispatcherCallback callback) {
		Matrix.invokeActivity(context, intent, callback);
	}

	public static void startPluginFunction(Context context, Intent intent, IDispatcherCallback callback) {
		Matrix.invokeActivity(context, intent, callback);
	}
}
