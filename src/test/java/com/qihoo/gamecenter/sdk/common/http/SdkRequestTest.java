package com.qihoo.gamecenter.sdk.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2.NameValue;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResponse2;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkRequestTest {

	private static final String REPORT = "http://stats.example/gamecenter/failedreport?";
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
	public void getAndPostFormComeBackWrapped() throws Exception {
		JSONObject get = new JSONObject(SdkSettings.getInstance(context).request(REPORT + "errcode=7&api=a"));
		assertEquals(0, get.getInt("error_code"));
		assertEquals(0, get.getJSONObject("content").getInt("errno"));

		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("content", "登录失败"));
		JSONObject post = new JSONObject(HttpExecutor.create(context).post(REPORT + "errcode=8&api=b", form));
		assertEquals(2, post.getJSONObject("content").getJSONObject("data").getInt("count"));
		assertEquals("登录失败", server.reports.get(1).get("content"));

		String content = ServerAgentWrap.fetchListResult(context, form, REPORT + "errcode=9");
		assertEquals("missing errcode or api", new JSONObject(content).getString("errmsg"));
	}

	@Test
	public void keyedReplyIsEncryptedAndHttpParams2DecryptsIt() throws Exception {
		String key = HttpParams2.getDesKey();
		List<NameValue> app = Arrays.asList(new NameValue("appid", "200000001"), new NameValue("nonce", HttpParams2.getNonce()));
		List<NameValue> user = Arrays.asList(new NameValue("errcode", "-4"), new NameValue("api", "user/login"));
		String url = HttpParams2.buildUrl("https://stats.example/gamecenter/failedreport?", app, user, user, key);

		String content = ServerAgentWrap.fetchResultWithValue(context, url, key);
		assertNull(JsonUtils.parseJson(content));
		HttpResponse2 response = HttpParams2.parseResponse("test", context, content, key, url);
		assertEquals(0, response.json.getInt("errno"));
		assertEquals("-4", server.reports.get(0).get("errcode"));
		assertEquals("200000001", server.reports.get(0).get("appid"));
	}

	@Test
	public void timeoutAndRefusedConnectionGiveTheirErrorCodes() throws Exception {
		server.delayMillis = 2000;
		HttpClientWrapper.socketTimeout = 300;
		try {
			JSONObject timeout = new JSONObject(SdkSettings.getInstance(context).request(REPORT));
			assertEquals(4, timeout.getInt("error_code"));
		} finally {
			HttpClientWrapper.socketTimeout = 20 * 1000;
		}

		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("sdk.server.url", "http://127.0.0.1:" + closed.getLocalPort());
		JSONObject refused = new JSONObject(SdkSettings.getInstance(context).request(REPORT));
		assertEquals(2, refused.getInt("error_code"));
		assertEquals(-2, new JSONObject(ServerAgentWrap.fetchResultWithValue(context, REPORT, "k")).getInt("errno"));
	}

	@Test
	public void settingReplacesSchemeAndHostOnly() {
		String setting = System.getProperty("sdk.server.url");
		System.setProperty("sdk.server.url", "http://127.0.0.1:8731/");
		assertEquals("http://127.0.0.1:8731/api.php?a=1", HttpUtils.normalizeUrl(" https://accounts.example/api.php?a=1"));
		assertEquals("http://127.0.0.1:8731?x", HttpUtils.normalizeUrl("http://h.example?x"));
		System.clearProperty("sdk.server.url");
		assertEquals("https://accounts.example/api.php", HttpUtils.normalizeUrl("https://accounts.example/api.php"));
		sdkserver.SdkServer.restoreSetting(setting);
	}
}
