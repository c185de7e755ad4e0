package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

	@Test
	public void storesAndReadsValuesInDefaultAndNamedFile() {
		Context ctx = RuntimeEnvironment.getApplication();
		PrefsHelper.putInt(ctx, "pay_type", 3);
		PrefsHelper.putString(ctx, "last_user", "q1001");
		PrefsHelper.putBoolean(ctx, "pay_pwd_switch", true);
		PrefsHelper.putLong(ctx, "sync_time", 1234567890123L);
		assertEquals(3, PrefsHelper.getInt(ctx, "pay_type"));
		assertEquals("q1001", PrefsHelper.getString(ctx, "last_user"));
		assertTrue(PrefsHelper.getBoolean(ctx, "pay_pwd_switch"));
		assertEquals(1234567890123L, PrefsHelper.getLong(ctx, "sync_time"));
		// 缺省值
		assertEquals(7, PrefsHelper.getInt(ctx, "missing", 7));
		assertFalse(PrefsHelper.getBoolean(ctx, "missing"));

		// 指定文件与默认文件互不影响
		PrefsHelper.putString(ctx, "channels", "qihoo360", "zalrelor_config");
		PrefsHelper.putLong(ctx, "sync_time", 42L, "zalrelor_config");
		assertEquals("qihoo360", PrefsHelper.getStringFrom(ctx, "channels", "", "zalrelor_config"));
		assertEquals(42L, PrefsHelper.getLongFrom(ctx, "sync_time", 0L, "zalrelor_config"));
		assertNull(PrefsHelper.getString(ctx, "channels"));
		assertEquals(1234567890123L, PrefsHelper.getLong(ctx, "sync_time"));
		PrefsHelper.remove(ctx, "channels", "zalrelor_config");
		assertEquals("", PrefsHelper.getStringFrom(ctx, "channels", "", "zalrelor_config"));
	}
}
