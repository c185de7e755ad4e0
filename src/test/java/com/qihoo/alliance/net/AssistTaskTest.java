package com.qihoo.alliance.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.alliance.AssistData;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.AllianceRoutes;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AssistTaskTest {

	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start().useAsSdkServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Object query(String name) throws Exception {
		final Object[] result = { this };
		AssistTask task = new AssistTask();
		task.setListener(new AssistTask.Callback() {
			@Override
			public void onResult(Object obj) {
				result[0] = obj;
			}
		});
		task.execute(name);
		for (int i = 0; i < 500 && result[0] == this; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	@Test
	public void executeHandsTheAssistDataForTheName() throws Exception {
		AllianceRoutes.assists(server).put("星星消除", new JSONObject().put("pkg", "com.ixsatra.game.star").put("ver", 7));
		AssistData data = (AssistData) query("星星消除");
		assertEquals("com.ixsatra.game.star", data.json.getString("pkg"));
		assertEquals(7, data.json.getInt("ver"));
	}

	@Test
	public void failedFetchHandsNull() throws Exception {
		assertNull(query("无此游戏"));
		assertNull(query(""));
		System.setProperty(HttpUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
		assertNull(query("星星消除"));
	}
}
