package com.qihoo.gamecenter.sdk.login.plugin.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginStatUtilsTest {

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
	public void apiFailureReportIsPosted() throws Exception {
		LoginStatUtils.sendApiErrorStat(context, "-2", "http://relation.gamebox.example/11/user/login?appid=1",
				"{\"errno\":-2}", false);
		for (int i = 0; i < 100 && server.reports.isEmpty(); i++) {
			Thread.sleep(50);
		}
		Map<String, String> report = server.reports.get(0);
		assertEquals("-2", report.get("errcode"));
		assertEquals("http://relation.gamebox.example/11/user/login", report.get("api"));
		assertEquals("{\"errno\":-2}", report.get("content"));
		assertEquals(HttpParams2.getSdkVersion(), report.get("sdkver"));
	}

	@Test
	public void accountsApiIsReportedByItsMethod() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "UserIntf.login");
		params.put("account", "a b+c");
		String url = UrlSigner.buildUrl(params, 1);
		assertEquals(URLEncoder.encode("http://login.example/intf.php?method=UserIntf.login&type=zhushouservicelogin", "UTF-8"),
				LoginStatUtils.encodeApiUrl(url, true));
		assertEquals("zhushouservicelogin", LoginStatUtils.encodeApiUrl("", true));
	}
}
