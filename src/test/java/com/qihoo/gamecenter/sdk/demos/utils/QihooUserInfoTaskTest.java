package com.qihoo.gamecenter.sdk.demos.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sdkserver.LoginRoutes;
import sdkserver.SdkServer;

/** The game server's user behind an access token. */
@RunWith(RobolectricTestRunner.class)
public class QihooUserInfoTaskTest {

	private final List<QihooUserInfo> infos = new ArrayList<QihooUserInfo>();

	private void request(String token) throws Exception {
		int count = infos.size();
		QihooUserInfoTask.newInstance().doRequest(RuntimeEnvironment.getApplication(), token, "key", new QihooUserInfoListener() {
			@Override
			public void onGotUserInfo(QihooUserInfo userInfo) {
				infos.add(userInfo);
			}
		});
		for (int i = 0; i < 500 && infos.size() == count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void userOfTheTokenAndNullForABadOne() throws Exception {
		SdkServer server = SdkServer.start().useAsSdkServer();
		try {
			LoginRoutes.addUser(server, "3001", "erin", "pw").put("access_token", "token-3001");
			request("token-3001");
			request("token-bad");
		} finally {
			server.stop();
		}
		Field name = QihooUserInfo.class.getDeclaredField("name");
		name.setAccessible(true);
		assertEquals("erin", name.get(infos.get(0)));
		assertNull(infos.get(1));
	}
}
