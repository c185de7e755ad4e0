package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.game.star.Star;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.core.AccountService;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sdkserver.LoginRoutes;
import sdkserver.SdkServer;

/** Star's login screens through Matrix, SocialDispatcher and LoginDispatcher. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final List<String> answers = new ArrayList<String>();
	private final IDispatcherCallback recorder = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			answers.add(data);
		}
	};
	private SdkServer server;
	private Star star;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		star = Robolectric.buildActivity(Star.class).setup().get();
		LoginPrefs.clearCurrentUser(star);
		AccountManager.clearLoginState();
		Star.mAccessToken = null;
		Star.mIsInOffline = false;
		SupportScreens.closeLastScreen();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Waits for background work until the answers reach the count or the view shows something. */
	private void waitFor(View view, int answerCount) throws InterruptedException {
		for (int i = 0; i < 500 && answers.size() < answerCount && !shows(view); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean shows(View view) {
		return view instanceof TextView ? ((TextView) view).getText().length() > 0
				: view instanceof ImageView && ((ImageView) view).getDrawable() != null;
	}

	private ContainerActivity startedScreen() throws InterruptedException {
		for (int i = 0; i < 500 && shadowOf(star).peekNextStartedActivity() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// records what the screen answers on the way to its caller
		Intent started = shadowOf(star).getNextStartedActivity();
		final IDispatcherCallback caller = CallbackRegistry.get(started.getLongExtra("callback_id", 0));
		started.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				answers.add(data);
				if (caller != null) {
					caller.onFinished(data);
				}
			}
		}));
		return Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
	}

	private ContainerActivity open(Intent intent) throws InterruptedException {
		Matrix.invokeActivity(star, intent, null);
		return startedScreen();
	}

	/** The first view of the type showing the text (or hint); with text null the first view of the type. */
	private static <T extends View> T find(View view, String text, Class<T> type) {
		if (type.isInstance(view) && (text == null || text.equals(String.valueOf(view instanceof TextView ? ((TextView) view).getHint() : null))
				|| view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), text, type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for background work until the screen shows the text or finishes. */
	private static void waitFor(ContainerActivity screen, String text) throws InterruptedException {
		for (int i = 0; i < 500 && !screen.isFinishing() && find(root(screen), text, TextView.class) == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static View root(ContainerActivity screen) {
		return screen.getWindow().getDecorView();
	}

	private static void type(ContainerActivity screen, String hint, String text) {
		find(root(screen), hint, TextView.class).setText(text);
	}

	/** Types the password and taps 登录; answers the tip under the form. */
	private TextView tryLogin(ContainerActivity screen, String password) throws InterruptedException {
		type(screen, "密码", password);
		View button = find(root(screen), "登录", TextView.class);
		button.performClick();
		TextView tip = (TextView) ((ViewGroup) button.getParent()).getChildAt(5);
		waitFor(tip, answers.size() + 1);
		return tip;
	}

	@Test
	public void loginScreenWithCaptchaAfterFailuresAndCancel() throws Exception {
		JSONObject user = LoginRoutes.addUser(server, "1002", "bob", "right");
		Star.doSdkLogin();
		ContainerActivity screen = startedScreen();
		type(screen, "手机号/用户名/邮箱", "bob");
		for (int i = 0; i < 3; i++) {
			assertEquals("登录密码错误，请重新输入", tryLogin(screen, "wrong").getText().toString());
		}
		assertEquals("请输入验证码", tryLogin(screen, "right").getText().toString());
		ImageView captcha = find(root(screen), null, ImageView.class);
		waitFor(captcha, 1);
		assertTrue(captcha.getDrawable() != null);
		type(screen, "验证码", LoginRoutes.of(server).captchas.values().iterator().next());
		tryLogin(screen, "right");
		assertEquals(0, new JSONObject(answers.get(0)).getInt("errno"));
		assertEquals(user.getString("access_token"), Star.mAccessToken);
		assertTrue(screen.isFinishing());
		assertEquals("bob", new JSONObject(LoginPrefs.getCurrentUser(star)).getString("account"));

		screen = open(new Intent().putExtra("function_code", 258));
		assertEquals("bob", find(root(screen), "手机号/用户名/邮箱", TextView.class).getText().toString());
		find(root(screen), "×", TextView.class).performClick();
		assertEquals(-1, new JSONObject(answers.get(1)).getInt("errno"));
		assertTrue(screen.isFinishing());
	}

	/** × while the game-center login runs closes the screen; that login's late result is dropped. */
	@Test
	public void closedWhileTheLoginRuns() throws Exception {
		LoginRoutes.addUser(server, "1003", "carol", "pw");
		Star.doSdkLogin();
		ContainerActivity screen = startedScreen();
		type(screen, "手机号/用户名/邮箱", "carol");
		type(screen, "密码", "pw");
		find(root(screen), "登录", TextView.class).performClick();
		// the account answered and the game-center login took its Q/T: close before its result runs
		for (int i = 0; i < 500; i++) {
			Thread.sleep(10);
			if (AccountManager.getCookies() != null) {
				break;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		find(root(screen), "×", TextView.class).performClick();
		for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("login")); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[{\"errno\":-1,\"errmsg\":\"登录取消\"}]", answers.toString());
	}

	/** No stored account: the login screen's 注册 opens the register screen; the new account then logs in. */
	@Test
	public void registerFromTheLoginScreenThenLogIn() throws Exception {
		LoginRoutes.addUser(server, "1004", "dave", "pw");
		Star.land360();
		ContainerActivity screen = startedScreen();
		assertNull(find(root(screen), "奇酷帐号", TextView.class));
		find(root(screen), "注册  ", TextView.class).performClick();
		ContainerActivity register = Robolectric.buildActivity(ContainerActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		find(root(register), "用户名注册", TextView.class).performClick();
		type(register, "用户名", "dave");
		type(register, "密码", "secret");
		find(root(register), "注册", TextView.class).performClick();
		waitFor(register, "该用户名已被注册");
		assertNotNull(find(root(register), "该用户名已被注册", TextView.class));
		type(register, "用户名", "erin");
		find(root(register), "注册", TextView.class).performClick();
		waitFor(register, "-");
		assertTrue(register.isFinishing());

		type(screen, "手机号/用户名/邮箱", "erin");
		tryLogin(screen, "secret");
		assertEquals(0, new JSONObject(answers.get(0)).getInt("errno"));
		assertEquals("erin", AccountManager.getUserName());
		assertEquals(AccountManager.getAccessToken(), Star.mAccessToken);
	}

	/** A cancelled login with the network up leaves the SDK's login check on. */
	@Test
	public void cancelledLoginKeepsTheLoginCheck() throws Exception {
		Star.land360();
		find(root(startedScreen()), "×", TextView.class).performClick();
		Matrix.execute(star, new Intent().putExtra("function_code", 515), recorder);
		assertEquals("[{\"errno\":-1,\"errmsg\":\"登录取消\"}, {\"errno\":-1,\"errmsg\":\"SDK无登录状态QT\"}]", answers.toString());
	}

	@Test
	public void failedSilentLoginOpensTheScreenOnce() throws Exception {
		JSONObject user = LoginRoutes.addUser(server, "1003", "carl", "pw");
		new AccountService(star).saveUser("carl", "1003", user.getString("Q"), "stale");
		Star.doSdkLogin();
		Intent fallback = startedScreen().getIntent();
		assertEquals(257, fallback.getIntExtra("function_code", 0));
		assertFalse(fallback.getBooleanExtra("try_auto_login", true));
		assertTrue(AccountManager.getQt().isEmpty());
		// the fallback intent, sent again, opens the screen instead of trying the silent login again
		Matrix.execute(star, fallback, null);
		assertEquals(257, startedScreen().getIntent().getIntExtra("function_code", 0));
		assertTrue(answers.isEmpty());
	}

	@Test
	public void offlineLoginAndOfflineSwitchRefused() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) star.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Star.doSdkLogin();
		startedScreen();
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject offline = new JSONObject(answers.get(0));
		assertEquals("offline", offline.getJSONObject("data").getString("mode"));
		assertTrue(Star.mIsInOffline);
		assertTrue(AccountManager.isOfflineMode());
		// the game's calls pass the login check and reach their task
		Matrix.execute(star, new Intent().putExtra("function_code", 514), recorder);
		waitFor(null, 2);
		assertEquals(4001, new JSONObject(answers.get(1)).getInt("errno"));

		open(new Intent().putExtra("function_code", 258).putExtra("support_offline", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new JSONObject(answers.get(2)).getInt("errno") != 0);
	}

	@Test
	public void webPageWithLoginCookies() throws Exception {
		AccountManager.setQT("q1", "t1");
		String url = server.url() + "/files/page.html";
		// 263 is opened by the SDK (the Weixin pay page)
		ContainerActivity screen = open(new Intent().putExtra("function_code", 263).putExtra("is_in_sdk_call", true).putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "活动")
				.putExtra("WEBVIEW_LAYER_EXTRA_URL", url).putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false));
		assertTrue(find(root(screen), "活动", TextView.class).isShown());
		assertEquals(url, shadowOf(find(root(screen), null, WebView.class)).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(url).contains("Q=q1"));
		screen.onBackPressed();
		assertEquals("[null]", answers.toString());
		assertTrue(screen.isFinishing());

		screen = open(new Intent().putExtra("function_code", 263).putExtra("is_in_sdk_call", true).putExtra("WEBVIEW_LAYER_EXTRA_URL", "<b>公告</b>"));
		assertEquals("<b>公告</b>", shadowOf(find(root(screen), null, WebView.class)).getLastLoadDataWithBaseURL().data);
	}
}
