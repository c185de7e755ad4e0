package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import org.json.JSONObject;

/**
 * 登录状态的唯一存储：qid、用户名、access token、Q/T、open id、离线/静默标志、
 * 奇酷登录信息。common.config.ChannelConfig 读写的也是这里的状态。
 */
public class AccountManager {

	private static String qid = "";
	private static String userName = "";
	private static String accessToken = "";
	private static String q = "";
	private static String t = "";
	private static String openId = "";
	private static String deviceId = "";
	private static String avatarUrl = "";
	private static String nickName = "";
	private static boolean offlineMode;
	private static boolean offlineLogin;
	private static boolean silentMode;
	private static boolean supportOffline;
	private static boolean socialShareDebug;
	private static boolean loginCalled;
	private static boolean qiku;

	// ---- 账号 ----

	public static synchronized String getQid() {
		return qid;
	}

	public static String getUserId() {
		return getQid();
	}

	public static String getAccountId() {
		return getQid();
	}

	public static String getLoginAccount() {
		return getQid();
	}

	public static String getLoginQid(Context context) {
		return getQid();
	}

	/** 记下登录的qid，并由设备信息生成本机的设备标识。 */
	public static synchronized void setUserId(Context context, String userId) {
		qid = userId != null ? userId : "";
		if (context != null) {
			deviceId = Md5Util.md5(AppInfoUtils.getMidSource(context));
		}
	}

	public static synchronized String getDeviceId() {
		return deviceId;
	}

	public static synchronized String getUserName() {
		return userName;
	}

	public static synchronized void setUserName(String name) {
		userName = name != null ? name : "";
	}

	public static synchronized String getAvatarUrl() {
		return avatarUrl;
	}

	public static synchronized void setAvatarUrl(String url) {
		avatarUrl = url != null ? url : "";
	}

	public static synchronized String getNickName() {
		return nickName;
	}

	public static synchronized void setNickName(String name) {
		nickName = name != null ? name : "";
	}

	/** 绑定手机号的hash尾串，登录结果不带此项，为空。 */
	public static String getBoundPhoneHash() {
		return "";
	}

	/** 绑定手机时交给360币的登录凭证 {"Q=...", "T=..."}；没有Q/T时为空数组。 */
	public static String[] getProtectInfo() {
		String[] cookies = getCookies();
		return cookies != null ? cookies : new String[0];
	}

	/** 当前账号的json：qid、用户名、access_token；未登录为空串。 */
	public static synchronized String getLoginInfo() {
		if (TextUtils.isEmpty(qid) && TextUtils.isEmpty(accessToken)) {
			return "";
		}
		JSONObject json = new JSONObject();
		try {
			json.put("qid", qid);
			json.put("user_name", userName);
			json.put("access_token", accessToken);
		} catch (Exception e) {
			LoginLog.logError("AccountManager", "getLoginInfo error", e);
		}
		return json.toString();
	}

	// ---- 凭证 ----

	public static synchronized String getAccessToken() {
		return accessToken;
	}

	public static String getAuthToken() {
		return getAccessToken();
	}

	public static synchronized void setAccessToken(String token) {
		accessToken = token != null ? token : "";
	}

	public static synchronized void setOpenId(String id) {
		openId = id != null ? id : "";
	}

	public static synchronized String getOpenId() {
		return openId;
	}

	/** 登录返回的Q、T两个cookie值。 */
	public static synchronized void setQT(String qValue, String tValue) {
		q = qValue != null ? qValue : "";
		t = tValue != null ? tValue : "";
	}

	/** {q, t} */
	public static synchronized String[] getTokens() {
		return new String[] { q, t };
	}

	/** {"Q=...", "T=..."}，没有Q/T时为null。 */
	public static synchronized String[] getCookies() {
		if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
			return null;
		}
		return new String[] { "Q=" + q, "T=" + t };
	}

	/** Cookie头的值 "Q=...; T=..."，没有Q/T时为空串。 */
	public static String getQt() {
		String[] cookies = getCookies();
		return cookies != null ? cookies[0] + "; " + cookies[1] : "";
	}

	// ---- 标志 ----

	public static synchronized boolean isOfflineMode() {
		return offlineMode;
	}

	public static synchronized void setOfflineMode(boolean offline) {
		offlineMode = offline;
	}

	/** 离线登录的结果已交给调用方。 */
	public static synchronized void setOfflineLogin(boolean offline) {
		offlineLogin = offline;
		offlineMode = offline;
	}

	public static synchronized boolean isSilentMode() {
		return silentMode;
	}

	public static synchronized void setSilentMode(boolean silent) {
		silentMode = silent;
	}

	public static synchronized boolean isSupportOffline() {
		return supportOffline;
	}

	public static synchronized void setSupportOffline(boolean support) {
		supportOffline = support;
	}

	/** 离线登录没有Q/T与token，奇酷帐号登录没有Q/T：这两种登录下不做登录检查。 */
	public static synchronized boolean isLoginCheckExempt() {
		return offlineLogin && offlineMode || qiku;
	}

	/** 支持离线时缓存在线结果，供离线模式读取。 */
	public static boolean isCacheEnabled() {
		return isSupportOffline();
	}

	public static synchronized void setSocialShareDebug(boolean debug) {
		socialShareDebug = debug;
	}

	public static synchronized boolean isLoginCalled() {
		return loginCalled;
	}

	public static synchronized void setLoginCalled(boolean called) {
		loginCalled = called;
	}

	public static synchronized boolean isQiku() {
		return qiku;
	}

	public static synchronized void setQiku(boolean qikuLogin) {
		qiku = qikuLogin;
	}

	// ---- 清除 ----

	/** 新一次登录前重置离线相关标志。 */
	public static synchronized void reset() {
		offlineMode = false;
		offlineLogin = false;
		supportOffline = false;
	}

	public static synchronized void clearUserInfo() {
		qid = "";
		userName = "";
		avatarUrl = "";
		nickName = "";
		qiku = false;
	}

	public static synchronized void clearSession() {
		accessToken = "";
		q = "";
		t = "";
		openId = "";
		deviceId = "";
		offlineMode = false;
	}

	public static void clearLoginState() {
		clearUserInfo();
		clearSession();
	}
}
