package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

/**
 * SDK日志，参数依次拼接后写入android.util.Log。
 */
public class Logger {

	public static boolean debugEnabled = DebugConfig.DEBUG;

	public static void debug(String tag, Object... parts) {
		Log.d(tag, join(parts), throwable(parts));
	}

	public static void info(String tag, Object... parts) {
		Log.i(tag, join(parts), throwable(parts));
	}

	public static void warn(String tag, Object... parts) {
		Log.w(tag, join(parts), throwable(parts));
	}

	public static void error(String tag, Object... parts) {
		Log.e(tag, join(parts), throwable(parts));
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	/** 带模块前缀的调试日志。 */
	public static void log(String prefix, String tag, Object... parts) {
		debug(prefix + tag, parts);
	}

	private static String join(Object... parts) {
		StringBuilder sb = new StringBuilder();
		if (parts != null) {
			for (Object part : parts) {
				sb.append(part instanceof Throwable ? "" : String.valueOf(part));
			}
		}
		return sb.toString();
	}

	private static Throwable throwable(Object... parts) {
		if (parts != null) {
			for (Object part : parts) {
				if (part instanceof Throwable) {
					return (Throwable) part;
				}
			}
		}
		return null;
	}
}
