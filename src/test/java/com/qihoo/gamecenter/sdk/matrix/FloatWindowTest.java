package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.social.plugin.core.LoginResultHandler;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao.HongbaoInfoFetcher.HongbaoInfoList;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager2;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.suspend.ui.ViewIds;
import com.qihoo.gamecenter.sdk.wukong.WukongSdk;
import com.qihoo.stat.QHStatDo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import sdkserver.LoginRoutes;
import sdkserver.SdkServer;
import sdkserver.SuspendRoutes;

/**
 * The float window over the game, started by Matrix.init on a visible activity, against the server
 * stand-in; menu items open their screens in ContainerActivity through Matrix and SocialDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SdkServer server;
	private SuspendRoutes state;
	private Activity game;
	private final List<String> opened = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		state = SuspendRoutes.of(server);
		// the float window's singletons keep the context (and a pending show) of the test that made them
		for (Class<?> c : new Class<?>[] { SuspendManager2.class, SuspendManager.class, FloatWindowManager.class, FloatIconManager.class }) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		ReflectionHelpers.setStaticField(SuspendManager.class, "showScheduled", false);
		AccountManager.clearLoginState();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		SupportScreens.closeLastScreen();
	}

	@After
	public void tearDown() {
		WukongSdk.destroy();
		server.stop();
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out", false);
	}

	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private View window(final int id) throws Exception {
		for (View v : windows()) {
			if (v.getId() == id) {
				return v;
			}
		}
		return null;
	}

	/** The float icons in the windows (of every activity). */
	private int icons() {
		int n = 0;
		for (View v : windows()) {
			n += v.getId() == ViewIds.layoutFloating ? 1 : 0;
		}
		return n;
	}

	private View waitForWindow(final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return window(id) != null;
			}
		});
		return window(id);
	}

	/** The shown texts under view, each followed by '|'. */
	private static String text(View view) {
		String text = view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += text(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	private List<Object> statEvents() {
		List<Object> ids = new ArrayList<Object>();
		for (Object[] e : QHStatDo.events) {
			ids.add(e[0]);
		}
		return ids;
	}

	private void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 5, 5);
		touch(v, MotionEvent.ACTION_UP, 5, 5);
	}

	private void login() throws Exception {
		LoginRoutes.addUser(server, "1001", "xiaoming", "pw").put("access_token", "tk1001");
		AccountManager.setUserId(game, "1001");
		AccountManager.setAccessToken("tk1001");
		AccountManager.setUserName("xiaoming");
		AccountManager.setQT("q1", "t1");
		ChannelConfig.setLoginCalled(true);
	}

	/** Taps the icon and clicks the menu item labelled label. */
	private void clickItem(String label) throws Exception {
		if (window(ViewIds.layoutFloatingMenu) == null) {
			tap(window(ViewIds.layoutFloating));
		}
		ViewGroup menu = (ViewGroup) window(ViewIds.layoutFloatingMenu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (text(menu.getChildAt(i)).equals(label + "|")) {
				menu.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens what the last menu click started in ContainerActivity. */
	private void openStarted() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
		ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, started).create().get();
		String url = screen.getIntent().getStringExtra("url");
		opened.add(screen.getIntent().getIntExtra("function_code", 0) + (url != null && url.length() > 0 ? " " + url : "")
				+ (screen.isFinishing() ? " finishing" : ""));
	}

	@Test
	public void iconShowsAtTheSavedPlaceMovesWhereDroppedAndItsStatsReachQHStatDo() throws Exception {
		FloatSettings.setFloatY(game, 120);
		state.floatStatus = 0;
		QHStatDo.events.clear();
		Matrix.init(game);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(window(ViewIds.layoutFloating));
		View icon = waitForWindow(ViewIds.layoutFloating);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) icon.getLayoutParams();
		assertEquals(120, p.y);
		touch(icon, MotionEvent.ACTION_DOWN, 10, 130);
		touch(icon, MotionEvent.ACTION_MOVE, 300, 230);
		touch(icon, MotionEvent.ACTION_UP, 300, 230);
		assertEquals(220, p.y);
		assertEquals(android.view.Gravity.RIGHT | android.view.Gravity.TOP, p.gravity);
		assertEquals(220, FloatSettings.getFloatY(game));
		assertTrue(FloatSettings.getFloatX(game) > 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(statEvents().contains("360FloatSdk_show_float_speedup"));

		// the server's switch is off: kept for the next start, which shows no icon
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return FloatSettings.getFloatSwitch(game) == 0;
			}
		});
		tearDown();
		setUp();
		state.floatStatus = 0;
		Matrix.init(game);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, icons());
	}

	@Test
	public void switchSavedOffShowsTheIconWhenTheServerTurnsItOn() throws Exception {
		FloatSettings.setFloatSwitch(game, 0);
		Matrix.init(game);
		waitForWindow(ViewIds.layoutFloating);
		assertEquals(1, FloatSettings.getFloatSwitch(game));
	}

	@Test
	public void menuAfterLoginHasBbsAndLiveAndOpensEachItem() throws Exception {
		state.bbsUrl = server.url() + "/bbs";
		state.wukongMenu = 1;
		Matrix.init(game);
		waitForWindow(ViewIds.layoutFloating);
		tap(window(ViewIds.layoutFloating));
		assertEquals("加速|福利|", text(window(ViewIds.layoutFloatingMenu)));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return FloatSettings.getBbsUrl(game).equals(server.url() + "/bbs") && FloatSettings.getWukongMenuOpen(game) == 1;
			}
		});

		login();
		LoginResultHandler.process(game, "{\"errno\":0,\"data\":{}}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		tap(window(ViewIds.layoutFloating));
		assertEquals("论坛|加速|福利|直播|", text(window(ViewIds.layoutFloatingMenu)));
		shadowOf(Looper.getMainLooper()).idle();
		for (String label : new String[] { "加速", "福利", "论坛" }) {
			clickItem(label);
			openStarted();
		}
		// 加速 comes without a url: its page answers the error and closes
		assertEquals("[2068 finishing, 2081, 2049 " + server.url() + "/bbs]", opened.toString());
		clickItem("直播");
		assertNotNull(WukongSdk.floatManager);
	}

	@Test
	public void newMessageShowsTheDotAndTheTipAndNoNewHidesIt() throws Exception {
		Matrix.init(game);
		View dot = waitForWindow(ViewIds.layoutFloating).findViewById(ViewIds.baseRedpointView);
		assertEquals(View.GONE, dot.getVisibility());
		game.sendBroadcast(new Intent("action_receive_new_system_message").putExtra("packagename", game.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
		tap(window(ViewIds.layoutFloating));
		View personal = window(ViewIds.layoutFloatingMenu).findViewById(ViewIds.menuItem2);
		assertEquals("福利", ((TextView) personal.findViewById(ViewIds.imageIconText)).getText());
		assertEquals(View.VISIBLE, personal.findViewById(ViewIds.redPointView).getVisibility());
		game.sendBroadcast(new Intent("action_no_new_system_message").putExtra("packagename", game.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, dot.getVisibility());
	}

	/** Logs in on the server and in the SDK, starts the float window and hands it the login result. */
	private void startLoggedIn() throws Exception {
		login();
		Matrix.init(game);
		waitForWindow(ViewIds.layoutFloating);
		LoginResultHandler.process(game, "{\"errno\":0,\"data\":{}}");
	}

	@Test
	public void hongbaoCountsDownAtItsTimeAndATapFetchesTheVoucher() throws Exception {
		state.addHongbao("1", TIME.format(new Date()), "红包雨来了", 0, "", "5");
		// an entry without a start time never comes
		state.addHongbao("2", "", "", 0, "", "5");
		startLoggedIn();
		final SuspendManager manager = SuspendManager.getInstance();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Object hongbao = ReflectionHelpers.getField(manager, "hongbaoFloat");
				return hongbao != null && ReflectionHelpers.getField(hongbao, "hongbaoInfos") != null;
			}
		});
		HongbaoInfoList infos = ReflectionHelpers.getField(ReflectionHelpers.getField(manager, "hongbaoFloat"), "hongbaoInfos");
		HongbaoInfoList.HongbaoInfo info = (HongbaoInfoList.HongbaoInfo) infos.infos.get(0);
		assertEquals("hb1", info.paramStr);
		// its time (the start plus the client's random 5-25 minutes) comes now
		info.date = new Date();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(0, icons());
		assertEquals("红包雨来了|", text(windows().get(windows().size() - 1)));
		ImageView packet = null;
		for (View w : windows()) {
			if (w instanceof ViewGroup && ((ViewGroup) w).getChildAt(0) instanceof ImageView) {
				packet = (ImageView) ((ViewGroup) w).getChildAt(0);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		packet.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(windows().get(windows().size() - 1)).contains("抢到了5元代金券");
			}
		});
		// shown 5 s, then the icon comes back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(1, icons());
	}

	@Test
	public void withNoHongbaoTheWukongNoticeShowsItsIconAndATapOpensWukongHome() throws Exception {
		final String img = server.url() + "/files/wukong/notice.png";
		server.files.put("/files/wukong/notice.png", Base64.decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
		state.addNotice(7, img, TIME.format(new Date(System.currentTimeMillis() - 3600000)),
				TIME.format(new Date(System.currentTimeMillis() + 3600000)));
		startLoggedIn();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return new File(game.getCacheDir(), "imgcache_wukong/" + Md5Util.md5(img) + ".dat").exists();
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(0, icons());
		View wukong = windows().get(windows().size() - 1);
		assertTrue(((ImageView) ((ViewGroup) wukong).getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		wukong.performClick();
		assertNotNull(WukongSdk.floatManager);
		assertTrue(FloatSettings.isWukongIdShown(game, 7));
	}

	@Test
	public void floatGuideOpensOnceOnADeviceThatNeedsIt() throws Exception {
		state.addGuide(Build.BRAND, 2, "开启悬浮窗权限", "设置-权限管理");
		Matrix.init(game);
		waitForWindow(ViewIds.layoutFloating);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(2082, started.getIntExtra("function_code", 0));
		assertEquals(2, started.getIntExtra("g_uitype", 0));
		assertEquals("开启悬浮窗权限", started.getStringExtra("key_contt1"));
		assertEquals("设置-权限管理", started.getStringExtra("key_contt2"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
