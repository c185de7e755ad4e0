package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginManager;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;
import com.qihoo.gameunionforsdk.TransferEngine;
import com.qihoo.gameunionforsdk.hostapi.HostApiProxy;
import com.qihoo.gameunionforsdk.hostapi.IHostApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sdkserver.GameUnionRoutes;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GameUnionPluginTest {

	private Activity game;
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.init(game);
		SupportScreens.closeLastScreen();
		TransferEngine.url = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ActivityController<ContainerActivity> started() {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(2088, intent.getIntExtra("function_code", 0));
		return Robolectric.buildActivity(ContainerActivity.class, intent).setup();
	}

	@Test
	public void pluginUrlHandsOffWithUserAndHostApiAnswers() throws Exception {
		GameUnionRoutes.plugins.put(game.getPackageName(), new JSONArray("[{\"id\":\"gift\"}]"));
		AccountManager.setUserId(game, "10001");
		AccountManager.setQT("q1", "t1");
		assertTrue(GameUnionPluginManager.checkUrlForGameUnionPlugin(game, "http://127.0.0.1:1/hd?from=dtchajian&pname=#"));
		ActivityController<ContainerActivity> screen = started();
		ViewGroup root = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
		ProgressView loading = (ProgressView) root.getChildAt(0);
		assertEquals(View.VISIBLE, loading.getVisibility());
		for (int i = 0; i < 500 && TransferEngine.url == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		String url = "http://127.0.0.1:1/hd?from=dtchajian&pname=" + game.getPackageName();
		assertEquals(url, TransferEngine.url);
		assertEquals("[{\"id\":\"gift\",\"furl\":\"" + url.replace("/", "\\/") + "\"}]", TransferEngine.param);
		assertEquals("10001", TransferEngine.params.get("@qid"));
		assertEquals("q1", TransferEngine.params.get("@q"));
		assertEquals("t1", TransferEngine.params.get("@t"));
		assertEquals(game.getPackageName(), TransferEngine.params.get("@gp"));
		assertTrue(screen.get().isFinishing());

		IHostApi api = HostApiProxy.getInstance().getHostApi();
		Map<String, String> params = new HashMap<String, String>();
		params.put("furl", "page");
		params.put("pname", game.getPackageName());
		String plugins = "https://service.example/6/tui/diaoyongqi";
		JSONObject get = new JSONObject(api.httpGet(game, plugins, params));
		assertEquals("gift", get.getJSONObject("content").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("id"));
		JSONObject post = new JSONObject(api.httpPost(game, plugins, params));
		assertEquals("page", post.getJSONObject("content").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("furl"));
	}

	@Test
	public void otherUrlsAndMissingUrlOpenNoPlugin() {
		assertFalse(GameUnionPluginManager.checkUrlForGameUnionPlugin(game, "http://127.0.0.1:1/hd?from=bbs"));
		assertNull(shadowOf(game).getNextStartedActivity());

		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 2088), null);
		assertTrue(started().get().isFinishing());
		assertNull(TransferEngine.url);
	}
}
