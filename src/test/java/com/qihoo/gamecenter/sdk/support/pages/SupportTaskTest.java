package com.qihoo.gamecenter.sdk.support.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;
import sdkserver.SupportRoutes;

@RunWith(RobolectricTestRunner.class)
public class SupportTaskTest {

	private static final byte[] PICTURE_A = { 1, 2, 3 };
	private static final byte[] PICTURE_B = { 4, 5, 6, 7 };
	private final List<String> answers = new ArrayList<String>();
	private final IDispatcherCallback callback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			answers.add(data);
		}
	};
	private SdkServer server;
	private Activity game;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		context = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		AccountManager.clearLoginState();
		Matrix.init(game);
		SupportScreens.closeLastScreen();
	}

	@After
	public void tearDown() {
		server.stop();
		AccountManager.clearLoginState();
	}

	/** Runs 2052 and waits for its answer and for the quit picture it downloads. */
	private JSONObject prefetch(final byte[] picture) throws Exception {
		final int before = answers.size();
		Matrix.execute(game, new Intent().putExtra("function_code", 2052).putExtra("is_in_sdk_call", true), callback);
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				File file = new File(SupportConfig.getCachePath());
				return answers.size() > before && file.exists() && java.util.Arrays.equals(picture, Files.readAllBytes(file.toPath()));
			}
		});
		return new JSONObject(answers.get(before));
	}

	@Test
	public void prefetchStoresTheSwitchesAndFillsTheQuitDialogItemByItem() throws Exception {
		AccountManager.setUserId(context, "10086");
		AccountManager.setAccessToken("token-10086");
		PrefsHelper.putString(context, "quit_show_activity_id", "");
		SupportRoutes.setSwitch("10086", "pay_pwd_switch", 1);
		SupportRoutes.setSwitch("10086", "has_show_bbs", 0);
		SupportRoutes.kefu = "客服QQ：800800";
		SupportRoutes.addQuitItem(server, "b2", "新区开放", "http://127.0.0.1/b2", 3, PICTURE_B);
		SupportRoutes.addQuitItem(server, "a1", "春节活动", "http://127.0.0.1/a1", 5, PICTURE_A, "登录送礼", "充值返利");

		JSONObject answer = prefetch(PICTURE_A);
		assertEquals(0, answer.getInt("errno"));
		assertEquals(1, answer.getJSONObject("data").getInt("pay_pwd_switch"));
		// the pay code reads the switches as ints
		assertEquals(1, PrefsHelper.getInt(context, "pay_pwd_switch"));
		assertEquals(0, PrefsHelper.getInt(context, "qcoin_pwd_switch"));
		assertFalse(PrefsHelper.getBoolean(context, "has_show_bbs", true));
		assertTrue(SupportConfig.shouldShowService(context));

		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 2050), callback);
		ContainerActivity dialog = SupportScreens.openNext();
		View root = dialog.findViewById(android.R.id.content);
		assertNotNull(SupportScreens.find(root, TextView.class, "春节活动"));
		assertNotNull(SupportScreens.find(root, TextView.class, "· 充值返利"));
		assertNotNull(SupportScreens.find(root, TextView.class, "客服QQ：800800"));
		SupportScreens.find(root, ImageView.class, null).performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(2049, web.getIntExtra("function_code", 0));
		assertEquals("http://127.0.0.1/a1", web.getStringExtra("url"));
		SupportScreens.find(root, Button.class, "继续游戏").performClick();
		assertEquals("{\"which\":0,\"label\":\"继续游戏\"}", answers.get(answers.size() - 1));

		// the next fetch shows the next item
		prefetch(PICTURE_B);
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 2050), callback);
		root = SupportScreens.openNext().findViewById(android.R.id.content);
		assertNotNull(SupportScreens.find(root, TextView.class, "新区开放"));
		assertNotNull(SupportScreens.find(root, ImageView.class, null));
	}

	@Test
	public void prefetchErrorsAndAnEmptyQuitListLeaveTheDefaults() throws Exception {
		Matrix.execute(game, new Intent().putExtra("function_code", 2052).putExtra("is_in_sdk_call", true), callback);
		assertEquals("{\"errno\":-1,\"errmsg\":\"尚未登录\"}", answers.get(0));

		// the server refuses an empty token: an error answer, nothing stored; the quit list comes without items
		AccountManager.setUserId(context, "10010");
		PrefsHelper.putInt(context, "pay_pwd_switch", 1);
		SupportRoutes.kefu = "客服电话：4000";
		Matrix.execute(game, new Intent().putExtra("function_code", 2052).putExtra("is_in_sdk_call", true), callback);
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answers.size() > 1 && "客服电话：4000".equals(SupportConfig.getQuitMessage());
			}
		});
		assertEquals("{\"errno\":-1,\"errmsg\":\"获取失败\"}", answers.get(1));
		assertEquals(1, PrefsHelper.getInt(context, "pay_pwd_switch"));
		assertEquals("客服电话：4000", SupportConfig.getQuitMessage());
		assertFalse(SupportConfig.getLoaded());

		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 2050), callback);
		View root = SupportScreens.openNext().findViewById(android.R.id.content);
		assertNotNull(SupportScreens.find(root, TextView.class, "确定要退出游戏吗？"));
		assertNotNull(SupportScreens.find(root, TextView.class, "客服电话：4000"));
		assertEquals(null, SupportScreens.find(root, ImageView.class, null));
	}
}
