package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.QikuTokenCallback;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;
import com.zalrelor.uac.android.api.ResultFutureHandler;
import com.zalrelor.uac.android.api.invoker.TKTResolver;
import com.zalrelor.uac.android.api.qiku.QikuAuth;
import com.zalrelor.uac.android.systemaccount.QikuDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Qiku login screen: the Qiku function code through Matrix, SocialDispatcher and LoginDispatcher to showLoginUi. */
@RunWith(RobolectricTestRunner.class)
public class QikuLoginTest {

	private final List<String> answers = new ArrayList<String>();
	private final ZalreLorLoginManager manager = ZalreLorLoginManager.getInstance();
	private Activity game;

	private final IDispatcherCallback callback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			answers.add(data);
		}
	};

	private final QikuTokenCallback tokenCallback = new QikuTokenCallback() {
		@Override
		public void onCheckResult(boolean valid) {
			answers.add("valid " + valid);
		}

		@Override
		public void onCheckFailed(int errno, String errmsg) {
			answers.add("failed " + errno);
		}
	};

	@Before
	public void setUp() {
		ShadowSystemProperties.override("ro.build.uiversion", "360UI_V2");
		AccountManager.clearLoginState();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		ShadowSystemProperties.reset();
	}

	/** Opens the Qiku login code through Matrix; answers the started screen. */
	private ContainerActivity open(String qid) {
		QikuDevice.setUp(game, QikuDevice.UID, qid);
		Matrix.init(game);
		assertTrue(manager.isEnabled());
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 257 + 268 - manager.getQihooFuncCode()), callback);
		return Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private static void click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			click(((ViewGroup) view).getChildAt(i), text);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ContainerActivity login() {
		ContainerActivity screen = open("3601001");
		click(screen.getWindow().getDecorView(), "确认使用");
		return screen;
	}

	@Test
	public void qikuLoginFillsTheLoginStateAndAnswersTheToken() throws Exception {
		ContainerActivity screen = login();
		JSONObject answer = new JSONObject(answers.get(0));
		assertEquals(0, answer.getInt("errno"));
		assertEquals(AccountManager.getAccessToken(), answer.getJSONObject("data").getString("access_token"));
		assertFalse(AccountManager.getAccessToken().isEmpty());
		assertEquals("3601001", AccountManager.getQid());
		assertEquals("酷儿 http://127.0.0.1/h.png", ChannelConfig.getNickName() + " " + ChannelConfig.getAvatarUrl());
		assertTrue(ChannelConfig.isQikuMode());
		assertTrue(screen.isFinishing());
		// the next start takes 257 for the Qiku login
		assertFalse(LoginPrefs.isLastLogin360Account(game, true));
		Matrix.init(game);
		assertEquals(268, manager.getQihooFuncCode());
	}

	@Test
	public void qikuTokenCheckBeforePay() {
		login();
		manager.checkQikuToken(game, tokenCallback);
		shadowOf(Looper.getMainLooper()).idle();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		manager.checkQikuToken(game, tokenCallback);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(cm).setActiveNetworkInfo(online);
		Bundle app = new Bundle();
		app.putString("appId", "YOUR_QIKU_APP_ID");
		new QikuAuth(game, new TKTResolver(game)).logout(game, app, new ResultFutureHandler(null, null));
		manager.checkQikuToken(game, tokenCallback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[valid true, failed 1001, valid false]", answers.subList(1, 4).toString());
	}

	@Test
	public void cancelErrorAndThe360Button() throws Exception {
		ContainerActivity screen = open("3601001");
		click(screen.getWindow().getDecorView(), "×");
		assertEquals(-1, new JSONObject(answers.get(0)).getInt("errno"));
		assertTrue(screen.isFinishing());

		screen = open("3601001");
		click(screen.getWindow().getDecorView(), "360帐号");
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(manager.getQihooFuncCode(), next.getIntExtra("function_code", 0));
		assertEquals("login_ui", next.getStringExtra("call_from"));

		// a device account without a bound 360 account: its error is shown and the login retried as 258
		screen = open(null);
		click(screen.getWindow().getDecorView(), "确认使用");
		assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().startsWith("[1045"));
		assertEquals(258, shadowOf(screen).getNextStartedActivity().getIntExtra("function_code", 0));
		assertEquals(1, answers.size());
		assertTrue(AccountManager.getAccessToken().isEmpty());
	}
}
