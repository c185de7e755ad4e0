package com.qihoo.gamecenter.sdk.common.state;

import android.content.Context;

/**
 * SDK是否已初始化（Matrix.init）。
 */
public class SdkStateChecker {

	private static volatile boolean sReady = false;

	public static void setReady(boolean ready) {
		sReady = ready;
	}

	public static boolean isReady(Context context) {
		return sReady;
	}
}
