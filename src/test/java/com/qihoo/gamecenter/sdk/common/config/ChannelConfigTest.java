package com.qihoo.gamecenter.sdk.common.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigTest {

	@Test
	public void loginStateWrittenThroughAccountManagerIsReadByChannelConfigAndClearedTogether() {
		// 奇酷登录成功时的写法（ZalreLorLoginManager）
		AccountManager.setUserId(RuntimeEnvironment.getApplication(), "1001");
		AccountManager.setOpenId("open-1");
		AccountManager.setAccessToken("token-1");
		AccountManager.setQT("qv", "tv");
		ChannelConfig.setQikuLogin(true);
		ChannelConfig.setHeadImage("http://127.0.0.1/head.png");
		ChannelConfig.setNickname("小明");

		assertEquals("1001", ChannelConfig.getUserId());
		assertEquals("1001", ChannelConfig.getCurrentQid());
		assertEquals("token-1", ChannelConfig.getLoginToken());
		assertEquals("token-1", ChannelConfig.getToken());
		assertTrue(ChannelConfig.isLoggedIn());
		assertArrayEquals(new String[] { "Q=qv", "T=tv" }, ChannelConfig.getCookies());
		assertEquals("Q=qv; T=tv", ChannelConfig.getDefaultCookie());
		assertTrue(ChannelConfig.isQikuMode());
		assertEquals("http://127.0.0.1/head.png", AccountManager.getAvatarUrl());
		assertEquals("小明", AccountManager.getNickName());
		assertFalse(TextUtils.isEmpty(AccountManager.getDeviceId()));
		assertTrue(AccountManager.getLoginInfo().contains("\"qid\":\"1001\""));
		// 支付里补写的qid也落在同一处
		ChannelConfig.setUserId("1002");
		assertEquals("1002", AccountManager.getQid());

		// 激活失败时的清除（LoginDispatcherCallback）
		AccountManager.clearLoginState();
		assertEquals("", ChannelConfig.getUserId());
		assertEquals("", ChannelConfig.getAccessToken());
		assertNull(ChannelConfig.getCookies());
		assertFalse(ChannelConfig.isLoggedIn() || ChannelConfig.isQiku());
		assertEquals("", ChannelConfig.getNickName() + ChannelConfig.getAvatarUrl());
		assertEquals("", AccountManager.getLoginInfo());

		// 退出登录时的清除（SettingsManager）
		AccountManager.setUserId(null, "1003");
		AccountManager.setAccessToken("token-3");
		ChannelConfig.clearUserInfo();
		ChannelConfig.clearSession();
		assertEquals("", AccountManager.getQid() + AccountManager.getAccessToken());
	}
}
