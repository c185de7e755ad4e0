package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import com.alipay.sdk.app.PayTask;
import com.ixsatra.game.star.Star;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.QikuTokenCallback;
import com.qihoo.gamecenter.sdk.login.plugin.zalrelor.ZalreLorLoginManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.config.CreditManager;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdkserver.LoginRoutes;
import sdkserver.PayRoutes;
import sdkserver.SdkServer;

/** The Qiku login screen: the Qiku function code through Matrix, SocialDispatcher and LoginDispatcher to showLoginUi. */
@RunWith(RobolectricTestRunner.class)
public class QikuLoginTest {

	private final List<String> answers = new ArrayList<String>();
	private final ZalreLorLoginManager manager = ZalreLorLoginManager.getInstance();
	private SdkServer server;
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
	public void setUp() throws Exception {
		ShadowSystemProperties.override("ro.build.uiversion", "360UI_V2");
		AccountManager.clearLoginState();
		CreditManager.reset();
		server = SdkServer.start().useAsSdkServer();
		// the 360 account bound to the device account holds the Q/T the device account keeps
		LoginRoutes.addUser(server, "3601001", "kuer360", "pw").put("Q", "Q1").put("T", "T1");
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		ShadowSystemProperties.reset();
		AccountManager.clearLoginState();
		// the Qiku login that this device's Matrix.init turned on
		ReflectionHelpers.setStaticField(ZalreLorLoginManager.class, "instance", new ZalreLorLoginManager());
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

	/** Waits for the next screen the activity starts, and opens it. */
	private static ContainerActivity next(Activity from) throws InterruptedException {
		for (int i = 0; i < 500 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return Robolectric.buildActivity(ContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Star on a Qiku device whose last login was 360: land360 opens the 360 screen; its 奇酷帐号 opens the Qiku login. */
	private ContainerActivity starQikuLogin() throws InterruptedException {
		QikuDevice.setUp(RuntimeEnvironment.getApplication(), QikuDevice.UID, "3601001");
		LoginPrefs.setLastLogin360Account(game, true);
		Star star = Robolectric.buildActivity(Star.class).setup().get();
		Star.mQihooUserInfo = null;
		Star.land360();
		ContainerActivity screen = next(star);
		click(screen.getWindow().getDecorView(), "奇酷帐号");
		assertTrue(screen.isFinishing());
		return next(screen);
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
	public void starReachesTheQikuLoginFromThe360Screen() throws Exception {
		ContainerActivity screen = starQikuLogin();
		click(screen.getWindow().getDecorView(), "360帐号");
		screen = next(screen);
		assertEquals(257, screen.getIntent().getIntExtra("function_code", 0));
		click(screen.getWindow().getDecorView(), "奇酷帐号");
		screen = next(screen);
		click(screen.getWindow().getDecorView(), "确认使用");
		for (int i = 0; i < 500 && Star.mQihooUserInfo == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(AccountManager.getAccessToken(), Star.mAccessToken);
		assertEquals("3601001 kuer360", ReflectionHelpers.getField(Star.mQihooUserInfo, "id") + " "
				+ ReflectionHelpers.getField(Star.mQihooUserInfo, "name"));
	}

	/** Opens the game's pay (1032) for 50 yuan and waits until the screen shows the view with the text or answers. */
	private ContainerActivity pay(String text) throws InterruptedException {
		Intent intent = new Intent().putExtra("function_code", 1032).putExtra("access_token", Star.mAccessToken).putExtra("qihoo_user_id", "3601001")
				.putExtra("amount", "5000").putExtra("product_name", "钻石礼包").putExtra("product_id", "p1").putExtra("app_user_id", "u1")
				.putExtra("notify_uri", "http://127.0.0.1/notify");
		int count = answers.size();
		Matrix.invokeActivity(game, intent, callback);
		ContainerActivity screen = next(game);
		for (int i = 0; i < 500 && answers.size() == count && SupportScreens.find(screen.getWindow().getDecorView(), TextView.class, text) == null
				&& !(PayDialog.getCurrent() != null && SupportScreens.find(PayDialog.getCurrent().getWindow().getDecorView(), TextView.class, text) != null); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return screen;
	}

	/** Pay after a Qiku login checks the Qiku token first: valid, the cashier pays; expired, the login is over. */
	@Test
	public void payAfterTheQikuLoginChecksTheQikuToken() throws Exception {
		click(starQikuLogin().getWindow().getDecorView(), "确认使用");
		// the pay panel another test left showing
		ReflectionHelpers.setStaticField(PayDialog.class, "current", null);
		PayRoutes pay = PayRoutes.of(server);
		pay.apps.put(AppInfoUtils.getAppKey(game), AppInfoUtils.getAppSecret(game));
		pay.addUser("3601001", Star.mAccessToken, 0);
		PayTask.setNextResult("9000", true);
		ContainerActivity screen = pay("去支付宝付款");
		click(screen.getWindow().getDecorView(), "去支付宝付款");
		for (int i = 0; i < 500 && answers.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		JSONObject paid = new JSONObject(answers.get(0));
		assertEquals(0, paid.getInt("error_code"));
		assertNotNull(pay.orders.get(paid.getJSONObject("content").getString("order_id")));

		ShadowSystemClock.advanceBy(Duration.ofHours(3));
		pay("确定");
		click(PayDialog.getCurrent().getWindow().getDecorView(), "确定");
		assertEquals(4010201, new JSONObject(answers.get(1)).getInt("error_code"));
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
