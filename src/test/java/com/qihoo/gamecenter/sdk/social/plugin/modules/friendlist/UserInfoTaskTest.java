package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.social.plugin.invite.SocialTasksTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;
import sdkserver.SocialRoutes;

import static com.qihoo.gamecenter.sdk.social.plugin.invite.SocialTasksTest.run;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTaskTest {

	private Context context;
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = SdkServer.start().useAsSdkServer();
		SocialRoutes.of(server).addUser("u1", "t1", "me", null);
		SocialRoutes.of(server).addUser("u2", null, "wang", "13800000002");
		AccountManager.setUserId(context, "u1");
		AccountManager.setAccessToken("t1");
		SocialTasksTest.gameLoggedIn();
	}

	@After
	public void tearDown() {
		server.stop();
		AccountManager.clearLoginState();
	}

	@Test
	public void userInfoGivesTheProfileOfAQid() throws Exception {
		JSONObject info = new JSONObject(run(515, new Intent().putExtra("qid", "u2").putExtra("app_key", "app1")));
		assertEquals(0, info.getInt("errno"));
		assertEquals("wang", info.getJSONObject("data").getString("nick"));
		assertEquals("u2", info.getJSONObject("data").getString("id"));
	}

	@Test
	public void emptyOrUnknownQidIsRefused() throws Exception {
		assertEquals("{\"errno\":400,\"errmsg\":\"sdk params invalid\"}", run(515, new Intent()));
		assertEquals(1, new JSONObject(run(515, new Intent().putExtra("qid", "u9"))).getInt("errno"));
	}
}
