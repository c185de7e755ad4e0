/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): reads and copies Bundle/Intent values.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Intent;
import android.os.Bundle;

public class KVUtils {

	/** The value as a String (any type), or null. */
	public static String get(Bundle bundle, String key) {
		Object value = bundle == null ? null : bundle.get(key);
		return value == null ? null : String.valueOf(value);
	}

	public static int getInt(Bundle bundle, String key, int def) {
		try {
			return Integer.parseInt(get(bundle, key));
		} catch (Exception e) {
			return def;
		}
	}

	public static void put(Intent intent, Bundle from, String key) {
		put(intent, key, get(from, key));
	}

	public static void put(Intent intent, String key, String value) {
		if (value != null) {
			intent.putExtra(key, value);
		}
	}

	public static void put(Bundle bundle, String key, String value) {
		if (value != null) {
			bundle.putString(key, value);
		}
	}

	public static void put(Bundle bundle, String key, long value) {
		bundle.putLong(key, value);
	}

	public static void put(Bundle to, Bundle from, String key) {
		put(to, key, get(from, key));
	}
}
