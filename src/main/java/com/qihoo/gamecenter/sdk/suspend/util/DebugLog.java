package com.qihoo.gamecenter.sdk.suspend.util;

import android.util.Log;

/**
 * 悬浮窗模块的日志（android.util.Log），参数依次拼接。
 */
public class DebugLog {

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
