package com.qihoo.gamecenter.sdk.suspend.util;

import android.util.Log;

/**
 * 悬浮窗模块的日志（android.util.Log），参数依次拼接。
 */
public class DebugLog {

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		log(tag, msg);
	}

	public static void log(String tag, Throwable e) {
		error(tag, e);
	}

	public static void e(String tag, Throwable e) {
		error(tag, e);
	}

	public static void logError(String tag, Throwable e) {
		error(tag, e);
	}

	public static void error(String tag, Object... parts) {
		StringBuilder sb = new StringBuilder();
		Throwable error = null;
		for (Object part : parts) {
			if (part instanceof Throwable) {
				error = (Throwable) part;
			} else {
				sb.append(part);
			}
		}
		Log.e(tag, sb.toString(), error);
	}
}
