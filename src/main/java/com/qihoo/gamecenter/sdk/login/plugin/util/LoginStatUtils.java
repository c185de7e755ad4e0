/*
 * Keeps login and registration timing figures in LoginPrefs for later statistics, and reports
 * failed API calls to a stats endpoint. The save methods store the figures. The pop methods and
 * getLastRegType read a figure once and reset it to 0 or the empty string, so each figure is
 * reported only once. sendApiErrorStat builds a report URL on a background thread. It uses
 * encodeApiUrl to shrink the failing URL to an API label, then posts the response content as a
 * form field through ServerAgentWrap.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class LoginStatUtils {
	
	/**
	 * NameValuePair with a name and value fixed at construction, used for the report's POST body.
	 */
	private static class StatParam implements NameValuePair {
		private String name;
		private String value;
		
		StatParam(String name, String value) {
			this.name = name;
			this.value = value;
		}
		
		@Override
		public String getName() {
			return name;
		}
		
		@Override
		public String getValue() {
			return value;
		}
	}
	
	public static long popLoginTimeCost(Context context) {
		// After the read the stored cost is reset to 0, so a second pop before the next save
		// returns 0.
		long result = LoginPrefs.getLong(context, "last_login_time_cost");
		LoginPrefs.saveLong(context, "last_login_time_cost", 0l);
		return result;
	}
	
	/**
	 * Decodes the "parad" query value and returns its "method" parameter.
	 */
	private static String extractApiFromParad(String paradUrl) {
		// Strips the fixed endpoint prefix. Callers must pass only URLs that start with it, as
		// encodeApiUrl checks first, or substring may throw.
		String paradUrlTmp = paradUrl.substring("https://accounts.example/api.php?".length());
		if (!TextUtils.isEmpty(paradUrlTmp)) {
			String paradValue = getQueryParam(paradUrlTmp, "parad");
			if (!TextUtils.isEmpty(paradValue)) {
				// The parad value is decoded, then decrypted with the URL signer key. The
				// plaintext is then parsed as a query string for its method value.
				byte[] paradData = CryptoUtils.decode(paradValue);
				String method = CryptoUtils.decrypt(paradData, UrlSigner.getKey());
				return getQueryParam(method, "method");
			}
		}
		return "";
		
	}
	
	private static String getQueryParam(String paradParams, String paramKey) {
		// Scans an ampersand-separated query and returns the first matching value, or empty if
		// there is none. Pairs with no value are skipped. A value containing '=' is cut there:
		// "a=b=c" gives "b" for key a.
		String[] ps = paradParams.split("&");
		for (String p : ps) {
			if (TextUtils.isEmpty(p)) {
				continue;
			}
			String[] kv = p.split("=");
			if (kv == null || kv.length < 2) {
				continue;
			}
			if (kv[0].equals(paramKey)) {
				return kv[1];
			}
		}
		return "";
	}
	
	public static String encodeApiUrl(String original, boolean isZhushou) {
		String tag = "Plugin.LoginStatUtils";
		LoginLog.logArgs(tag, "extractApiFromUrl Entry! url = ", original);
		String api = original;
		/** 如果之前没有获取到url */
		if (TextUtils.isEmpty(api)) {
			if (isZhushou) {
				api = "zhushouservicelogin";
			} else {
				api = "";
			}
		} else {
			if (api.startsWith("https://accounts.example/api.php?")) {
				String apiName = extractApiFromParad(api);
				if (!TextUtils.isEmpty(apiName)) {
					api = "http://login.example/intf.php?method=" + apiName;
					if (isZhushou) {
						api += "&type=" + "zhushouservicelogin";
					}
				}
			} else {
				int index = api.indexOf("?");
				// Requiring index > 0 leaves a URL that begins with '?' unchanged.
				if (index > 0) {
					api = api.substring(0, index);
				}
			}
			
		}
		LoginLog.logArgs(tag, "extract res = ", api);
		// If encoding throws, the exception is swallowed and the unencoded label is returned.
		try {
			api = URLEncoder.encode(api, "UTF-8");
		} catch (Exception e) {
			
		}
		return api;
	}
	
	public static void saveLoginTimeCost(Context context, long duration) {
		LoginLog.logArgs("Plugin.LoginStatUtils", "saveLoginTimeCost4Stat cost = ", duration);
		LoginPrefs.saveLong(context, "last_login_time_cost", duration);
	}
	
	public static void saveRegisterTimeCost(Context context, long registerTimeCost, String type) {
		LoginLog.logArgs("Plugin.LoginStatUtils", "saveRegisterTimeCost4Stat cost = ", registerTimeCost, " type = ", type);
		LoginPrefs.saveLong(context, "last_reg_time_cost", registerTimeCost);
		LoginPrefs.saveString(context, "last_reg_type", type);
	}
	
	public static long popRegisterTimeCost(Context context) {
		long result = LoginPrefs.getLong(context, "last_reg_time_cost");
		LoginPrefs.saveLong(context, "last_reg_time_cost", 0l);
		return result;
	}
	
	public static String getLastRegType(Context context) {
		// Reading clears the stored type to the empty string, as the pop methods do.
		String result = LoginPrefs.getString(context, "last_reg_type");
		LoginPrefs.saveString(context, "last_reg_type", "");
		return result;
	}
	
	public static void sendApiErrorStat(final Context context, final String errcode, final String url,
			final String content, final boolean isZhushou) {
		LoginLog.logArgs("Plugin.LoginStatUtils", "sendApiErrorStat entry! errcode = ", errcode, " url = ", url,
				" content = ", content);
		// No report is sent when the failing URL is empty.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The network report runs on a new thread so the caller is not blocked. Its response is
		// only logged.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String ver = HttpParams2.getSdkVersion();
				String appid = AppInfoUtils.getAppKey(context);
				String mid = AppInfoUtils.getImei(context);
				// The device id is sent as its MD5 hash.
				mid = Md5Util.md5(mid);
				long timestamp = System.currentTimeMillis();
				
				String api = encodeApiUrl(url, isZhushou);
				String paramVer = "sdkver=" + ver;
				String paramAppId = "appid=" + appid;
				String paramErrCode = "errcode=" + errcode;
				String paramApi = "api=" + api;
				String paramMid = "mid=" + mid;
				String paramTime = "t=" + String.valueOf(timestamp);
				String reportUrl = "http://stats.example/gamecenter/failedreport?" + paramVer + "&" + paramAppId + "&"
						+ paramErrCode + "&" + paramApi + "&" + paramMid + "&" + paramTime;
				LoginLog.logArgs("Plugin.LoginStatUtils", "url = ", reportUrl);
				
				// Null content is posted as an empty string.
				String body = content == null ? "" : content;
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new StatParam("content", body));
				String res = ServerAgentWrap.fetchListResult(context, params, reportUrl);
				LoginLog.logArgs("Plugin.LoginStatUtils", "res = ", res);
			}
		}).start();
		
	}
	
}
