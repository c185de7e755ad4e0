package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilsTest {

	@Test
	public void loginFreeFunctionsAreTheOnesStarSendsWithoutSdkCall() {
		for (int code : new int[] { 257, 258, 268, 2050 }) {
			assertTrue(AppInfoUtils.isLoginFreeFunction(code));
		}
		assertFalse(AppInfoUtils.isLoginFreeFunction(1025));
	}

	@Test
	public void signedQuerySkipsEmptyValuesAndSignsSortedValuesWithSecret() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("user_id", "1001");
		params.put("app_key", "k1");
		params.put("dir", "");
		params.put("name", "a b");
		assertEquals("app_key=k1&name=a+b&user_id=1001&sign=" + Md5Util.md5("k1#a b#1001#secret"),
				AppInfoUtils.buildQueryString(params, "secret"));
	}

	@Test
	public void resultNestsJsonContentAndKeepsOtherContentAsText() throws Exception {
		JSONObject ok = new JSONObject(JsonUtils.buildResult(0, "", "{\"errno\":0}"));
		assertEquals(0, ok.getJSONObject("content").getInt("errno"));
		JSONObject fail = new JSONObject(JsonUtils.buildResult(4, "请求超时", "<html>"));
		assertEquals(4, fail.getInt("error_code"));
		assertEquals("请求超时", fail.getString("error_msg"));
		assertEquals("<html>", fail.getString("content"));
	}

	@Test
	public void keyedEncryptionIsUndoneByDecryptWithTheSameKeyOnly() {
		String content = "{\"errno\":0,\"data\":\"登录\"}";
		String sealed = CryptoUtils.encrypt(content, "H#XcQSdK");
		assertEquals(content, CryptoUtils.decrypt(sealed, "H#XcQSdK"));
		assertEquals(content, CryptoUtils.decrypt(CryptoUtils.decode(sealed), "H#XcQSdK"));
		assertFalse(content.equals(CryptoUtils.decrypt(sealed, "12345678")));
	}
}
