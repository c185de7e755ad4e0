/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): its logger, on android.util.Log.
 */
package com.zalrelor.uac.android.common.util;

import android.util.Log;

public class LOG {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable e) {
		Log.w(tag, msg, e);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
