package com.qihoo360.accounts.api.auth.p;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo360.accounts.api.http.HttpPoster;
import com.qihoo360.accounts.api.http.IHttpPostHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.LoginRoutes;
import sdkserver.RegisterRoutes;
import sdkserver.SdkServer;

/** The accounts API request objects, posted (encrypted, with their cookie) to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterRequestsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ClientAuthKey key = new ClientAuthKey("appkey1");

	private String post(IHttpPostHelper helper) throws Exception {
		JSONObject reply = new JSONObject(HttpPoster.post(context, helper));
		return reply.getInt("errno") + " " + reply.optString("errmsg");
	}

	@Test
	public void passwordNicknameAndEmailRequests() throws Exception {
		SdkServer server = SdkServer.start().useAsSdkServer();
		try {
			JSONObject user = LoginRoutes.addUser(server, "6001", "fay", "old-pw");
			assertEquals("5009 原密码错误", post(new UserCenterModifyPwd(context, key, "fay", "wrong", "new-pw")));
			assertEquals("0 ", post(new UserCenterModifyPwd(context, key, "fay", "old-pw", "new-pw")));
			assertEquals(Md5Util.md5("new-pw"), user.getString("password"));

			assertEquals("1020 登录状态已失效，请重新登录", post(new UserCenterModifyNickname(context, key, user.getString("Q"), "bad", "小飞")));
			assertEquals("0 ", post(new UserCenterModifyNickname(context, key, user.getString("Q"), user.getString("T"), "小飞")));
			assertEquals("小飞", user.getString("nickname"));

			UserCenterRegister register = new UserCenterRegister(context, key, null);
			register.setEmail("not-an-email", "pw1234", true, null);
			assertEquals("1002 帐号格式错误", post(register));
			register.setEmail("fay@mail.example", "pw1234", true, null);
			assertEquals("0 ", post(register));
			assertEquals("1037 该邮箱已被注册", post(register));
			assertEquals("0 ", post(new UserCenterSendActiveEmail(context, key, "fay@mail.example", "1", "http://127.0.0.1/ok")));
			assertEquals("[fay@mail.example http://127.0.0.1/ok]", RegisterRoutes.of(server).emails.toString());
		} finally {
			server.stop();
		}
	}
}
