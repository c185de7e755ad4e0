/*
 * Returns the extra info string of the active network, or null when the context is null, there is
 * no active network, the network is not available, or the lookup throws.
 */
package com.qihoo.gamecenter.sdk.wukong.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	
	public static String getActiveNetworkExtraInfo(Context paramContext) {
		String str = null;
		if (paramContext == null) {
		} else {
			ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
					.getSystemService("connectivity");
			try {
				NetworkInfo localNetworkInfo = localConnectivityManager
						.getActiveNetworkInfo();

				if ((localNetworkInfo == null)
						|| (!localNetworkInfo.isAvailable())) {
				} else {
					str = localNetworkInfo.getExtraInfo();
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
		}
		return str;
	}
}
