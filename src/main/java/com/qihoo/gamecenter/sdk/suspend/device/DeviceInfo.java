/*
 * Hands out device identifiers, each fetched on first call and cached in a static field. The
 * device hash is the MD5 of the IMEI, serial and Android ID joined in that order, so it relies on
 * all three lookups below.
 */
package com.qihoo.gamecenter.sdk.suspend.device;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;

import java.lang.reflect.Method;

@SuppressLint("DefaultLocale")
public class DeviceInfo {
	public static final int sdkInt = Build.VERSION.SDK_INT;
	/** 区分不同手机的标识 */
	private static String serial;
	/**
	 * These strings are lowercased once at class load with the default locale, which the
	 * DefaultLocale suppression covers.
	 */
	public static final String model = Build.MODEL.toLowerCase();
	private static final String product = Build.PRODUCT.toLowerCase();
	private static final String manufacturer = Build.MANUFACTURER.toLowerCase();

	private static final String display = Build.DISPLAY.toLowerCase();

	private static String androidId;
	private static String imei;
	private static String imeiHash;
	private static String deviceIdHash;

	public static String getSerial() {
		if (serial == null) {
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				// Reflection reaches the hidden SystemProperties.get; any failure caches an empty
				// string, so the lookup is not retried.
				serial = (String) get
						.invoke(c, new Object[] { "ro.serialno" });
			} catch (Exception ignored) {
				serial = "";
			}
		}
		return serial;
	}

	public static String getAndroidId(ContentResolver resolver) {
		if (androidId == null) {
			// A null result is not cached, so the settings lookup repeats on every call until it
			// yields a value.
			androidId = Settings.System.getString(resolver, "android_id");
		}
		return androidId;
	}

	public static String getDeviceHash(Context context) {
		if (deviceIdHash == null) {
			deviceIdHash = Md5Util.md5(DeviceInfo.getImei(context)
							+ DeviceInfo.getSerial()
							+ DeviceInfo.getAndroidId(context.getContentResolver()));
		}
		return deviceIdHash;
	}

	public static String getImei(Context context) {
		if (imei == null) {
			try {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// A null device ID leaves imei null and the query runs again next call; an
				// exception caches an empty string instead.
				imei = manager.getDeviceId();
			} catch (Exception ex) {
				imei = "";
			}
		}
		return imei;
	}

	public static String getImeiHash(Context context) {
		// With a null context and nothing cached yet, this returns null.
		if (imeiHash == null && context != null) {
			imeiHash = Md5Util.md5(DeviceInfo.getImei(context));
		}
		return imeiHash;
	}
}
