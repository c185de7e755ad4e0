/*
 * Stand-in for the zmplay SMS billing SDK's settings: billing through China Mobile is off
 * (payOpen 0); the app id and channel come from the manifest's meta-data.
 */
package com.zmplay.smspay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PayTools {

	public static int payOpen = 0;
	public static int sendCount = 0;

	public static String getAppId(Context context) {
		return meta(context, "MD_GAME_APPID");
	}

	public static String getChannel(Context context) {
		return meta(context, "UMENG_CHANNEL");
	}

	public static void send() {
		sendCount++;
	}

	private static String meta(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
