package com.qihoo.gamecenter.sdk.login.plugin;

/**
 * 登录模块的提示文字。
 */
public class ErrorTips {

	public static enum ErrorType {
		network_not_connected, loading_tip
	}

	public static String getTip(ErrorType type) {
		switch (type) {
		case network_not_connected:
			return "网络不可用，请检查网络设置";
		case loading_tip:
			return "正在加载，请稍候...";
		default:
			return "";
		}
	}

	public static String getMessage(ErrorType type) {
		return getTip(type);
	}
}
