package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixLoginTest {

	@Test
	public void loginCallMarksLoginCalledAndAppInfoComesFromManifest() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Matrix.init(activity);
		final int[] dispatched = new int[1];
		ChannelConfig.setLoginCalled(false);
		Matrix.execute(activity, new Intent().putExtra("function_code", 1025), null);
		assertFalse(ChannelConfig.isLoginCalled());
		Matrix.execute(activity, new Intent().putExtra("function_code", 257), null);
		assertEquals(257, dispatched[0]);
		assertTrue(ChannelConfig.isLoginCalled());

		// 清单meta-data：纯数字的appid也按字符串读出
		assertEquals("0123456789abcdef0123456789abcdef", Matrix.getAppKey(activity));
		assertEquals("200000001", AppInfoUtils.getAppId(activity));
		assertEquals("fedcba9876543210fedcba9876543210", AppInfoUtils.getSignKey(activity));
		assertEquals("qihoo360", ChannelConfig.getChannel());
	}
}
