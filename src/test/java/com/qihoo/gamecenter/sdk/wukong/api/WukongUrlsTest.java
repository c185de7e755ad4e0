package com.qihoo.gamecenter.sdk.wukong.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WukongUrlsTest {

	@Test
	public void serverSettingRedirectsAndParamsAreSigned() {
		Context ctx = RuntimeEnvironment.getApplication();
		String setting = System.getProperty(HttpUtils.SERVER_URL_PROPERTY);
		System.clearProperty(HttpUtils.SERVER_URL_PROPERTY);
		assertEquals("http://api.wukong.example", WukongUrls.getBaseUrl());
		System.setProperty(HttpUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:9");
		try {
			String url = WukongUrls.getRoomInfoUrl(ctx, "r1");
			assertTrue(url, url.startsWith("http://127.0.0.1:9/room/info/get?appkey="));
			assertTrue(url, url.contains("&roomid=r1&") && url.contains("&ts="));
		} finally {
			sdkserver.SdkServer.restoreSetting(setting);
		}
		HashMap params = new HashMap();
		params.put("content", "你好");
		HashMap signed = WukongUrls.signParamsMap(ctx, params);
		String sign = (String) signed.remove("sign");
		assertTrue(AppInfoUtils.buildSignedQuery(signed, AppInfoUtils.getSignSecret(ctx)).endsWith("&sign=" + sign));
	}
}
