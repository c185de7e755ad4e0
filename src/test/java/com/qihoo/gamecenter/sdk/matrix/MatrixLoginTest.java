package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatrixLoginTest {

	@Test
	public void codesNeedTheLoginAndAppInfoComesFromManifest() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Matrix.init(activity);
		final List<String> answers = new ArrayList<String>();
		IDispatcherCallback callback = new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				answers.add(data);
			}
		};
		// a code that needs the login (the social user info) is refused until the game logged in
		AccountManager.clearLoginState();
		ChannelConfig.setLoginCalled(false);
		Intent userInfo = new Intent().putExtra("function_code", 515).putExtra("qid", "1");
		Matrix.execute(activity, userInfo, callback);
		assertFalse(ChannelConfig.isLoginCalled());
		Matrix.execute(activity, new Intent().putExtra("function_code", 257), null);
		assertTrue(ChannelConfig.isLoginCalled());
		Matrix.execute(activity, userInfo, callback);
		AccountManager.setQT("q1", "t1");
		Matrix.execute(activity, userInfo, callback);
		assertEquals("[{\"errno\":-1,\"errmsg\":\"尚未调用登录接口\"}, {\"errno\":-1,\"errmsg\":\"SDK无登录状态QT\"}, "
				+ "{\"errno\":-1,\"errmsg\":\"SDK无登录状态access_token\"}]", answers.toString());
		AccountManager.clearLoginState();

		// 清单meta-data：纯数字的appid也按字符串读出
		assertEquals("0123456789abcdef0123456789abcdef", Matrix.getAppKey(activity));
		assertEquals("200000001", AppInfoUtils.getAppId(activity));
		assertEquals("fedcba9876543210fedcba9876543210", AppInfoUtils.getSignKey(activity));
		assertEquals("qihoo360", ChannelConfig.getChannel());
	}
}
