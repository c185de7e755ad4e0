package com.qihoo.gamecenter.sdk.social.plugin.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SocialStatUtilsTest {

	private Context context;
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = SdkServer.start().useAsSdkServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void apiErrorReportIsPosted() throws Exception {
		SocialStatUtils.sendApiErrorStat(context, "4010201", "https://social.example/11/rank/getall?appid=a&nonce=n", "排行失败", false);
		for (int i = 0; i < 500 && server.reports.isEmpty(); i++) {
			Thread.sleep(10);
		}
		Map<String, String> report = server.reports.get(0);
		assertEquals("4010201", report.get("errcode"));
		assertEquals("https://social.example/11/rank/getall", report.get("api"));
		assertEquals("排行失败", report.get("content"));
		assertTrue(report.get("mid").length() == 32);
	}

}
