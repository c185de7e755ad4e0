/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): the account brand of the device.
 */
package com.zalrelor.uac.android.common;

import android.os.Build;

public class Config {

	public static String getUacBrand() {
		return "coolpad".equalsIgnoreCase(Build.BRAND) ? "coolpad" : "qiku";
	}
}
