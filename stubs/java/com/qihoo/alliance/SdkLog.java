/*
 * Stand-in for the 360 alliance SDK's SdkLog: debug lines to android.util.Log when CommonUtils.debug is on.
 */
package com.qihoo.alliance;

import android.util.Log;

public class SdkLog {

	public static void debug(String tag, String msg) {
		if (CommonUtils.debug) {
			Log.d(tag, msg);
		}
	}
}
