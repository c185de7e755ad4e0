package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.state.SdkStateChecker;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.ActivationCodeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.core.AccountService;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;
import com.zentero.qcoinpay.QcoinActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import sdkserver.LoginRoutes;
import sdkserver.RegisterRoutes;
import sdkserver.SdkServer;

/** Register, real-name, random-account and activation screens, opened through Matrix and LoginDispatcher. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private final List<String> answers = new ArrayList<String>();
	private SdkServer server;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		SdkStateChecker.setReady(true);
		AccountManager.clearLoginState();
		// drop the prefs (auto login off) cached from an earlier test's application
		ReflectionHelpers.setStaticField(LoginPrefs.class, "sdkPrefs", null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private final IDispatcherCallback recorder = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			answers.add(data);
		}
	};

	/** Opens the screen as the login screens open it (an SDK call). */
	private ContainerActivity open(int code, Intent intent) {
		Matrix.invokeActivity(game, intent.putExtra("function_code", code).putExtra("is_in_sdk_call", true), recorder);
		return Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** The first view of the type showing the text or hint (any with text null). */
	private static <T extends View> T find(View view, String text, Class<T> type) {
		if (type.isInstance(view) && (text == null || view instanceof TextView
				&& (text.equals(((TextView) view).getText().toString()) || text.equals(String.valueOf(((TextView) view).getHint()))))) {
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

	private static TextView view(ContainerActivity screen, String text) {
		return find(screen.getWindow().getDecorView(), text, TextView.class);
	}

	private static void type(ContainerActivity screen, String hint, String text) {
		view(screen, hint).setText(text);
	}

	/** Taps the view and waits while the screen's progress shows (background requests). */
	private static void tap(ContainerActivity screen, String text) throws InterruptedException {
		view(screen, text).performClick();
		settle(screen);
	}

	private static void settle(ContainerActivity screen) throws InterruptedException {
		ManualLoginProgress progress = find(screen.getWindow().getDecorView(), null, ManualLoginProgress.class);
		for (int i = 0; i < 500 && (i == 0 || progress != null && progress.isShowing()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** A logged-in user: the server's account with an access token, and the login state. */
	private JSONObject login(String qid, String name) throws Exception {
		JSONObject user = LoginRoutes.addUser(server, qid, name, "pw").put("access_token", "at" + qid);
		AccountManager.setUserId(game, qid);
		AccountManager.setAccessToken("at" + qid);
		AccountManager.setQT(user.getString("Q"), user.getString("T"));
		return user;
	}

	@Test
	public void registerByMobileAndUserNameThenLogIn() throws Exception {
		LoginRoutes.addUser(server, "1001", "alice", "pw1");
		ContainerActivity screen = open(LoginDispatcher.FUNC_REGISTER, new Intent());
		type(screen, "手机号", "13800138000");
		tap(screen, "获取验证码");
		type(screen, "短信验证码", "000000");
		type(screen, "密码", "secret1");
		tap(screen, "注册");
		assertNotNull(view(screen, "短信验证码错误"));
		type(screen, "短信验证码", RegisterRoutes.of(server).smsCodes.get("13800138000"));
		tap(screen, "注册");
		assertEquals("13800138000", new JSONObject(answers.get(0)).getJSONObject("data").getString("username"));
		assertTrue(screen.isFinishing());

		screen = open(LoginDispatcher.FUNC_REGISTER, new Intent());
		tap(screen, "用户名注册");
		type(screen, "用户名", "alice");
		type(screen, "密码", "secret2");
		tap(screen, "注册");
		assertNotNull(view(screen, "该用户名已被注册"));
		type(screen, "用户名", "bobby");
		tap(screen, "注册");
		assertEquals(0, new JSONObject(answers.get(1)).getInt("errno"));

		screen = open(LoginDispatcher.FUNC_LOGIN, new Intent());
		type(screen, "手机号/用户名/邮箱", "bobby");
		type(screen, "密码", "secret2");
		tap(screen, "登录");
		assertEquals(0, new JSONObject(answers.get(2)).getInt("errno"));
		assertEquals("bobby", AccountManager.getUserName());
	}

	@Test
	public void realNameRegisterNeedsLogin() throws Exception {
		ContainerActivity screen = open(LoginDispatcher.FUNC_REAL_NAME_REGISTER, new Intent());
		assertEquals("请登录后使用此功能", toast());
		assertTrue(screen.isFinishing());

		JSONObject user = login("2001", "carl");
		screen = open(LoginDispatcher.FUNC_REAL_NAME_REGISTER, new Intent());
		type(screen, "真实姓名", "张三");
		type(screen, "身份证号", "110101199003070000");
		tap(screen, "提交");
		assertNotNull(view(screen, "身份证号码格式错误"));
		type(screen, "身份证号", "11010519491231002X");
		tap(screen, "提交");
		assertEquals("[{\"errno\":0,\"errmsg\":\"实名认证成功\"}]", answers.toString());
		assertEquals("张三", user.getString("realname"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void randomAccountPromptBindsPhone() throws Exception {
		ContainerActivity screen = open(LoginDispatcher.FUNC_RANDOM_ACCOUNT_LOGIN, new Intent().putExtra("login_name", "qh_8f3k2"));
		view(screen, "绑定手机").performClick();
		// without a login there is nothing to bind: the prompt just finishes
		assertEquals("[finished]", answers.toString());
		assertTrue(screen.isFinishing());

		login("3001", "qh_8f3k2");
		screen = open(LoginDispatcher.FUNC_RANDOM_ACCOUNT_LOGIN, new Intent().putExtra("login_name", "qh_8f3k2"));
		assertNotNull(view(screen, "您的帐号：qh_8f3k2"));
		view(screen, "绑定手机").performClick();
		Intent bind = shadowOf(screen).getNextStartedActivity();
		assertEquals(QcoinActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("at3001", bind.getStringExtra("token"));
		assertEquals(1, answers.size());
		// the bind broadcast, as QcoinActivity sends it once the phone is bound
		screen.sendBroadcast(new Intent(screen.getPackageName() + "mg_is_caller").setPackage(screen.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[finished, finished]", answers.toString());
		assertTrue(screen.isFinishing());
	}

	/** The game's login asks for the activation code: LoginDispatcherCallback opens 270 before answering. */
	@Test
	public void loginWithActivationCode() throws Exception {
		JSONObject user = LoginRoutes.addUser(server, "4001", "dave", "pw");
		new AccountService(game).saveUser("dave", "4001", user.getString("Q"), user.getString("T"));
		RegisterRoutes.of(server).inviteCodes.add("GOOD-1");
		Intent login = new Intent().putExtra("function_code", 257).putExtra("autologin_noui", true).putExtra("need_activation_code", true);
		Matrix.execute(game, login, recorder);
		for (int i = 0; i < 500 && shadowOf(game).peekNextStartedActivity() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		assertEquals(LoginDispatcher.FUNC_ACTIVATION_CODE, screen.getIntent().getIntExtra("function_code", 0));
		settle(screen);
		type(screen, "激活码", "BAD-1");
		tap(screen, "激活");
		assertEquals("激活码无效或已被使用", toast());
		assertTrue(answers.isEmpty());
		type(screen, "激活码", "GOOD-1");
		tap(screen, "激活");
		assertEquals(user.getString("access_token"), new JSONObject(answers.get(0)).getJSONObject("data").getString("access_token"));
		assertTrue(screen.isFinishing());
		assertTrue(ActivationCodeHelper.isUserActivated(game, "4001"));

		// an activated user is answered at once
		Matrix.execute(game, login, recorder);
		for (int i = 0; i < 500 && answers.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, new JSONObject(answers.get(1)).getInt("errno"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
