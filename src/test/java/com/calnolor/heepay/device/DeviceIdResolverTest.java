package com.calnolor.heepay.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calnolor.heepay.exception.DeviceIdException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdResolverTest {

	@Test
	public void firstIdIsCachedUntilForceReGet() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ContentResolver cr = c.getContentResolver();
		try {
			DeviceIdResolver.getDeviceId(c, false);
			fail("no source gives an id");
		} catch (DeviceIdException expected) {
		}
		Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "a1");
		assertEquals("a1", DeviceIdResolver.getDeviceId(c, false));
		Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "a2");
		assertEquals("a1", DeviceIdResolver.getDeviceId(c, false));
		assertEquals("a2", DeviceIdResolver.getDeviceId(c, true));
		// 电话id在前
		shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		assertEquals("860000000000001", DeviceIdResolver.getDeviceId(c, true));
	}
}
