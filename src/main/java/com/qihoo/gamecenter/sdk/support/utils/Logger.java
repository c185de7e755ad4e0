package com.qihoo.gamecenter.sdk.support.utils;

/**
 * 支持模块的日志，写法同common.util.Logger（参数依次拼接，写入android.util.Log）。
 */
public class Logger {

	public static void d(String tag, Object... parts) {
		com.qihoo.gamecenter.sdk.common.util.Logger.debug(tag, parts);
	}

	public static void e(String tag, Object... parts) {
		com.qihoo.gamecenter.sdk.common.util.Logger.error(tag, parts);
	}

	public static void info(String tag, Object... parts) {
		com.qihoo.gamecenter.sdk.common.util.Logger.info(tag, parts);
	}

	public static void debug(String tag, Object... parts) {
		d(tag, parts);
	}

	public static void error(String tag, Object... parts) {
		e(tag, parts);
	}

	public static void log(String tag, Object... parts) {
		d(tag, parts);
	}
}
