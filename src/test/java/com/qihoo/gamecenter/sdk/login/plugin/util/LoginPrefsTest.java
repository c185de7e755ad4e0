package com.qihoo.gamecenter.sdk.login.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginPrefsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void remembersUserAndPasswordEncrypted() {
		LoginPrefs.saveMemoryUsername(context, "星星玩家");
		LoginPrefs.saveCurrentUser(context, "player01");
		LoginPrefs.saveMemoryPassword(context, "pw-123");
		String stored = LoginPrefs.getStringDefault(context, "memory_username_en");
		assertFalse(stored.contains("星星玩家"));
		assertFalse(LoginPrefs.getStringDefault(context, "qihoo_login_service_curruser_en").contains("player01"));
		assertEquals("星星玩家", LoginPrefs.getMemoryUsername(context));
		assertEquals("player01", LoginPrefs.getCurrentUser(context));
		assertEquals("pw-123", LoginPrefs.getMemoryPassword(context));
		assertEquals("", LoginPrefs.getStringDefault(context, "memory_password_key"));
		assertFalse(LoginPrefs.getStringDefault(context, "memory_password_en").contains("pw-123"));

		// a name kept in plain text by an older version is moved to the encrypted key
		LoginPrefs.saveDefaultString(context, "memory_username_key", "old-user");
		assertEquals("old-user", LoginPrefs.getMemoryUsername(context));
		assertEquals("", LoginPrefs.getStringDefault(context, "memory_username_key"));
		assertEquals("old-user", LoginPrefs.getMemoryUsername(context));

		LoginPrefs.clearCurrentUser(context);
		assertEquals(null, LoginPrefs.getCurrentUser(context));
	}
}
