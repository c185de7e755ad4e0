package com.qihoo.gamecenter.sdk.common.util;

/**
 * SDK调试开关。
 */
public class DebugConfig {

	public static boolean DEBUG = false;

	public static boolean isDebug() {
		return DEBUG;
	}
}
