package com.qihoo.gamecenter.sdk.common.config;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;

/**
 * 渠道与登录状态的读取入口。登录状态存于 AccountManager，这里的读写都落在那里。
 */
public class ChannelConfig {

	private static String channel = "";
	private static boolean outsideSdkCall;

	public static String getChannel() {
		return channel;
	}

	public static void setChannel(String ch) {
		channel = ch != null ? ch : "";
	}

	public static void setOutsideSdkCall(boolean outside) {
		outsideSdkCall = outside;
	}

	public static String getUserId() {
		return AccountManager.getQid();
	}

	public static String getCurrentQid() {
		return getUserId();
	}

	public static void setUserId(String userId) {
		AccountManager.setUserId(null, userId);
	}

	public static String getAccessToken() {
		return AccountManager.getAccessToken();
	}

	public static String getToken() {
		return getAccessToken();
	}

	public static String getLoginToken() {
		return getAccessToken();
	}

	public static String[] getCookies() {
		return AccountManager.getCookies();
	}

	public static String getDefaultCookie() {
		return AccountManager.getQt();
	}

	public static boolean isLoggedIn() {
		return !TextUtils.isEmpty(getAccessToken());
	}

	public static boolean isLoginCalled() {
		return AccountManager.isLoginCalled();
	}

	public static void setLoginCalled(boolean called) {
		AccountManager.setLoginCalled(called);
	}

	public static String getAvatarUrl() {
		return AccountManager.getAvatarUrl();
	}

	public static void setHeadImage(String url) {
		AccountManager.setAvatarUrl(url);
	}

	public static String getNickName() {
		return AccountManager.getNickName();
	}

	public static void setNickname(String name) {
		AccountManager.setNickName(name);
	}

	public static boolean isQiku() {
		return AccountManager.isQiku();
	}

	public static boolean isQikuMode() {
		return isQiku();
	}

	public static void setQikuLogin(boolean qiku) {
		AccountManager.setQiku(qiku);
	}

	public static void clearUserInfo() {
		AccountManager.clearUserInfo();
	}

	public static void clearSession() {
		AccountManager.clearSession();
	}
}
