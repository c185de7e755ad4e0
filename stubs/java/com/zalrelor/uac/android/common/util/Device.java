/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): the device id (ANDROID_ID).
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.provider.Settings;

public class Device {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
