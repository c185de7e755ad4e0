package com.ixsatra.game.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;
import cn.pamla.pay.sms.SmsPay;

import com.by.ac.loader.Loader;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.state.SdkStateChecker;
import com.qihoo.gamecenter.sdk.login.plugin.core.AccountService;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.notice.NoticeManager;
import com.qihoo.gamecenter.sdk.support.notice.view.NoticeView;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.umeng.analytics.MobclickAgent;
import com.zmplay.smspay.SmsPayUtil;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sdkserver.LoginRoutes;
import sdkserver.MessageRoutes;
import sdkserver.SdkServer;
import sdkserver.SupportRoutes;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StarTest.ShadowStar.class)
public class StarTest {

	/** Records what the engine's native payResult would get. */
	@Implements(value = Star.class, isInAndroidSdk = false)
	public static class ShadowStar extends ShadowActivity {
		static final List<String> results = new ArrayList<String>();

		@Implementation
		protected static void payResult(int result, int pointIndex) {
			results.add(result + ":" + pointIndex);
		}
	}

	private static SdkServer server;
	private Star star;

	@BeforeClass
	public static void startServer() throws Exception {
		server = SdkServer.start().useAsSdkServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		ShadowStar.results.clear();
		SmsPayUtil.nextResult = -1;
		GameInterface.nextBillingResult = 2;
		GameInterface.confirmExit = false;
		AccountManager.clearLoginState();
		star = Robolectric.buildActivity(Star.class).setup().get();
		SupportScreens.closeLastScreen();
	}

	private void setSim(String operator) {
		TelephonyManager tm = (TelephonyManager) star.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator(operator);
	}

	@Test
	public void startsTheGameAndTheSdk() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
		ViewGroup content = (ViewGroup) star.findViewById(android.R.id.content);
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
		assertTrue(SdkStateChecker.isReady(star));
		assertSame(star, GameInterface.initializedActivity);
		assertEquals("xx_xxl", SmsPay.getInstance(star).appId);
		assertEquals("qihoo360", SmsPay.getInstance(star).channel);
		assertEquals("xx_xxl", Loader.appId);
		assertEquals("qihoo360", Loader.channel);
		assertTrue(MobclickAgent.resumed > 0);
	}

	/** The notice banner or the activity popup over the game, or null. */
	private static <T extends View> T window(Class<T> type) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (type.isInstance(view)) {
				return type.cast(view);
			}
		}
		return null;
	}

	/**
	 * The README's start: a cancelled login starts nothing; the silent login through land360 shows the
	 * server's notice and activity (the activity once a day) and fills the quit dialog; doSdkQuit quits.
	 */
	@Test
	public void logsInThroughLand360AndQuitsThroughDoSdkQuit() throws Exception {
		JSONObject user = LoginRoutes.addUser(server, "1001", "alice", "pw1");
		MessageRoutes.addNotice("维护公告", "今晚22点停服维护");
		SupportRoutes.setSwitch("1001", "has_hd", true);
		SupportRoutes.setSwitch("1001", "hd", new JSONObject().put("title", "周末双倍经验").put("description", "周六周日经验翻倍")
				.put("direct_url", "").put("display_perday", 1));
		SupportRoutes.addQuitItem(server, "a1", "春节活动", "http://127.0.0.1/a1", 5, new byte[] { 1, 2, 3 });
		SupportConfig.setLoaded(false);
		// the notice and activity windows of other tests' games
		ReflectionHelpers.setStaticField(NoticeManager.class, "instance", null);
		ReflectionHelpers.setStaticField(PlanningManager.class, "instance", null);
		Star.land360();
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(star).peekNextStartedActivity() != null;
			}
		});
		ContainerActivity login = Robolectric.buildActivity(ContainerActivity.class, shadowOf(star).getNextStartedActivity()).setup().get();
		SupportScreens.find(login.findViewById(android.R.id.content), TextView.class, "×").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(window(NoticeView.class));
		assertNull(window(PlanningView.class));
		assertFalse(SupportConfig.getLoaded());

		new AccountService(star).saveUser("alice", "1001", user.getString("Q"), user.getString("T"));
		// the settings screen's auto-login switch (LoginPrefs keeps its prefs across tests) is on
		FloatSettings.setAutoLoginEnabled(star, true);
		Star.mQihooUserInfo = null;
		Star.land360();
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Star.mQihooUserInfo != null && window(NoticeView.class) != null && window(PlanningView.class) != null && SupportConfig.getLoaded();
			}
		});
		assertEquals(user.getString("access_token"), Star.mAccessToken);
		assertEquals("1001", ReflectionHelpers.getField(Star.mQihooUserInfo, "id"));
		assertEquals("1001 alice", AccountManager.getQid() + " " + AccountManager.getUserName());
		assertEquals("alice昵称", AccountManager.getNickName());
		assertTrue(LoginPrefs.isLastLogin360Account(star, false));
		assertNull(shadowOf(star).getNextStartedActivity());
		assertNotNull(SupportScreens.find(window(NoticeView.class), TextView.class, "今晚22点停服维护"));
		SupportScreens.find(window(NoticeView.class), TextView.class, "关闭").performClick();
		SupportScreens.find(window(PlanningView.class), Button.class, "知道了").performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// a second login the same day: the prefetch comes again, the activity does not
		SupportConfig.setLoaded(false);
		Star.land360();
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SupportConfig.getLoaded();
			}
		});
		assertNull(window(PlanningView.class));

		Star.doSdkQuit(true);
		ContainerActivity dialog = SupportScreens.openNext();
		View root = dialog.findViewById(android.R.id.content);
		assertNotNull(SupportScreens.find(root, TextView.class, "春节活动"));
		assertNotNull(SupportScreens.find(root, ImageView.class, null));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, dialog.getRequestedOrientation());
		SupportScreens.find(root, Button.class, "继续游戏").performClick();
		assertTrue(dialog.isFinishing());
		assertFalse(star.isFinishing());

		Star.doSdkQuit(true);
		dialog = SupportScreens.openNext();
		SupportScreens.find(dialog.findViewById(android.R.id.content), Button.class, "退出游戏").performClick();
		assertTrue(star.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void itemPurchaseFallsBackToChinaMobileBilling() {
		setSim("46000");
		Star.iappPay(3, 600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("003", GameInterface.lastBillingIndex);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("失败"));
		assertEquals("[2:-1]", ShadowStar.results.toString());

		SmsPayUtil.nextResult = 0;
		Star.iappPay(5, 800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[2:-1, 1:5]", ShadowStar.results.toString());
	}

	@Test
	public void exitConfirmFinishesAndCancelStays() {
		Star.exitGame();
		assertEquals("取消退出", ShadowToast.getTextOfLatestToast());
		assertTrue(!star.isFinishing());

		GameInterface.confirmExit = true;
		Star.exitGame();
		assertTrue(star.isFinishing());
	}

	@Test
	public void simOperators() {
		String[] operators = { "46000", "46001", "46003", "99999" };
		int[] expected = { 1, 2, 3, 2 };
		for (int i = 0; i < operators.length; i++) {
			setSim(operators[i]);
			assertEquals(operators[i], expected[i], Star.getSIM());
		}
	}
}
