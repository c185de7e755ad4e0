/*
 * Stand-in for the heepay SDK's device.DeviceIdSource: the sources of a device id, in the order
 * DeviceIdResolver tries them: the telephony id (when READ_PHONE_STATE is granted), then
 * Settings.Secure ANDROID_ID.
 */
package com.calnolor.heepay.device;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calnolor.heepay.exception.DeviceIdException;

public abstract class DeviceIdSource {

	private static final DeviceIdSource[] SOURCES = { new DeviceIdSource() {
		@Override
		String read(Context c) {
			DeviceIdResolver.enforcePermission(c, Manifest.permission.READ_PHONE_STATE);
			return ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}
	}, new DeviceIdSource() {
		@Override
		String read(Context c) {
			return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	} };

	public static DeviceIdSource[] getSources() {
		return SOURCES;
	}

	abstract String read(Context c);

	/** The id this source gives; DeviceIdException when it gives none or may not be read. */
	public String readId(Context c) throws DeviceIdException {
		String id;
		try {
			id = read(c);
		} catch (SecurityException e) {
			throw new DeviceIdException(e.getMessage());
		}
		if (TextUtils.isEmpty(id)) {
			throw new DeviceIdException();
		}
		return id;
	}
}
