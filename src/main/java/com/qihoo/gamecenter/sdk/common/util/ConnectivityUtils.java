package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态。
 */
public class ConnectivityUtils {

	public static boolean isNetworkAvailable(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
			return info != null && info.isConnected();
		} catch (Exception e) {
			Logger.error("ConnectivityUtils", "isNetworkAvailable error", e);
			return false;
		}
	}

	public static boolean isConnected(Context ctx) {
		return isNetworkAvailable(ctx);
	}
}
