package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.login.plugin.core.AccountService;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.hongbao.ExchangeCodeStorage;
import com.qihoo.gamecenter.sdk.suspend.imagecache.BitmapCache;
import com.qihoo.gamecenter.sdk.suspend.imagecache.ImageLoader;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager2;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.suspend.ui.ViewIds;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;
import com.qihoo.gamecenter.sdk.wukong.WukongSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sdkserver.LoginRoutes;
import sdkserver.SdkServer;
import sdkserver.SuspendRoutes;

/**
 * The float window's screens 2081/2082/2086/2087 in ContainerActivity, opened through Matrix and SocialDispatcher;
 * the codes they open are recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatScreensTest {

	private static final byte[] PNG_1 = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);
	private static final byte[] PNG_2 = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==", 0);
	private SdkServer server;
	private SuspendRoutes state;
	private Activity game;
	private final List<String> opened = new ArrayList<String>();
	private final List<String> answers = new ArrayList<String>();
	private final IDispatcherCallback recorder = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			answers.add(data);
		}
	};

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start();
		state = SuspendRoutes.of(server);
		for (Class<?> c : new Class<?>[] { SuspendManager2.class, SuspendManager.class, FloatWindowManager.class, FloatIconManager.class, ImageLoader.class }) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		ReflectionHelpers.setStaticField(SuspendManager.class, "showScheduled", false);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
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
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue("timed out", condition.call());
	}

	/** Opens the next started activity (ContainerActivity). */
	private ContainerActivity openStarted() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
	}

	private ContainerActivity open(int functionCode, Intent intent) {
		Matrix.invokeActivity(game, intent.putExtra("function_code", functionCode).putExtra("is_in_sdk_call", true), recorder);
		return openStarted();
	}

	/** The shown texts under view, each followed by '|'. */
	private static String text(View view) {
		String text = view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += text(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	private static String text(Activity screen) {
		return text(screen.findViewById(android.R.id.content));
	}

	/** The view showing the text. */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the view showing the text, or the item holding it. */
	private static View click(Activity screen, String text) {
		View view = find(screen.findViewById(android.R.id.content), text);
		(view.isClickable() ? view : (View) view.getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private View window(int id) {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v.getId() == id) {
				return v;
			}
		}
		return null;
	}

	private void waitForText(final Activity screen, final String part) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(screen).contains(part);
			}
		});
	}

	@Test
	public void personalCentreFromTheMenuShowsTheHeaderModulesAndBenefitsAndOpensThem() throws Exception {
		server.useAsSdkServer();
		server.files.put("/files/avatar.png", PNG_1);
		LoginRoutes.addUser(server, "1001", "xiaoming", "pw").put("access_token", "tk1001").put("vip_level", 3)
				.put("head_pic", server.url() + "/files/avatar.png");
		AccountManager.setUserId(game, "1001");
		AccountManager.setAccessToken("tk1001");
		// the game has logged in: the menu opens its items as outside calls
		AccountManager.setQT("q1", "t1");
		ChannelConfig.setLoginCalled(true);
		state.addModule("gift", "", 2074);
		state.addModule("msg", server.url() + "/msg", 0);
		state.addBenefit("b1", "首充礼包", "充值即送金币", server.url() + "/b1");
		Matrix.init(game);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return window(ViewIds.layoutFloating) != null;
			}
		});
		game.sendBroadcast(new Intent("action_receive_new_system_message").putExtra("packagename", game.getPackageName()));
		View icon = window(ViewIds.layoutFloating);
		icon.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		window(ViewIds.layoutFloatingMenu).findViewById(ViewIds.menuItem2).performClick();
		final ContainerActivity screen = openStarted();
		waitForText(screen, "首充礼包");
		assertEquals("关闭||xiaoming昵称|VIP3|礼包|消息|首充礼包|充值即送金币|查看|", text(screen));
		// the new system message shows on 消息, not on 礼包
		assertEquals(View.GONE, ((ViewGroup) find(screen.getWindow().getDecorView(), "礼包").getParent()).getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, ((ViewGroup) find(screen.getWindow().getDecorView(), "消息").getParent()).getChildAt(1).getVisibility());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) screen.findViewById(ViewIds.headImgView)).getDrawable() instanceof BitmapDrawable;
			}
		});

		for (String label : new String[] { "礼包", "消息", "查看" }) {
			click(screen, label);
			ContainerActivity item = openStarted();
			opened.add(item.getIntent().getIntExtra("function_code", 0) + " " + item.getIntent().getStringExtra("url"));
			item.finish();
		}
		assertEquals("[2074 , 2049 " + server.url() + "/msg, 2049 " + server.url() + "/b1]", opened.toString());
		assertTrue(FloatSettings.isBenefitIdShown(game, "b1"));
		assertEquals(View.GONE, screen.findViewById(ViewIds.itemNewView).getVisibility());
	}

	@Test
	public void personalCentreThatFailsToLoadRetriesAndShowsNoUserWhenLoggedOut() throws Exception {
		ContainerActivity screen = open(2081, new Intent());
		waitForText(screen, "加载失败，点击重试");
		server.useAsSdkServer();
		click(screen, "加载失败，点击重试");
		waitForText(screen, "未登录");
		assertEquals("关闭|暂无福利|未登录|", text(screen));
	}

	@Test
	public void imageCacheKeepsUrlsWithOneFileNameApartAndReleaseRecyclesWhatItLoaded() throws Exception {
		server.useAsSdkServer();
		server.files.put("/files/a/x.png", PNG_1);
		server.files.put("/files/b/x.png", PNG_2);
		BitmapCache.init(game);
		final ImageView[] views = { new ImageView(game), new ImageView(game), new ImageView(game) };
		ImageLoader.getInstance(game.getApplicationContext()).display(server.url() + "/files/a/x.png", views[0], false);
		ImageLoader.getInstance(game.getApplicationContext()).display(server.url() + "/files/b/x.png", views[1], false);
		// a second view of a picture still on its way
		ImageLoader.getInstance(game.getApplicationContext()).display(server.url() + "/files/a/x.png", views[2], false);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return views[0].getDrawable() != null && views[1].getDrawable() != null && views[2].getDrawable() != null;
			}
		});
		Bitmap a = ((BitmapDrawable) views[0].getDrawable()).getBitmap();
		Bitmap b = ((BitmapDrawable) views[1].getDrawable()).getBitmap();
		assertEquals("1 2", a.getWidth() + " " + b.getWidth());
		java.util.Map loaded = ReflectionHelpers.getField(ImageLoader.getInstance(game), "memoryCache");
		java.util.List<Bitmap> held = new java.util.ArrayList<Bitmap>(loaded.values());
		assertEquals(2, held.size());
		ImageLoader.getInstance(game).release();
		assertTrue(held.get(0).isRecycled() && held.get(1).isRecycled());
	}

	@Test
	public void floatGuideShowsItsTextsOpensThePermissionSettingsAndIsThenMarkedShown() throws Exception {
		server.useAsSdkServer();
		state.addGuide(Build.BRAND, 2, "开启悬浮窗权限", "设置-权限管理");
		Matrix.init(game);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		ContainerActivity screen = openStarted();
		assertEquals("开启悬浮窗权限|设置-权限管理|取消|去设置|", text(screen));
		assertFalse(FloatSettings.isGuidShowed(game));
		click(screen, "去设置");
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:" + game.getPackageName(), settings.getAction() + " " + settings.getData());
		assertTrue(FloatSettings.isGuidShowed(game) && screen.isFinishing());

		// on MIUI (the guide knows its rom) it opens MIUI's permission editor
		screen = open(2082, new Intent().putExtra("key_rom", "V12").putExtra("key_contt1", "a"));
		click(screen, "去设置");
		settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("miui.intent.action.APP_PERM_EDITOR " + game.getPackageName(), settings.getAction() + " " + settings.getStringExtra("extra_pkgname"));
	}

	@Test
	public void cardPackageListsTheStoredExchangeCodesNewestFirstOrItsEmptyState() throws Exception {
		AccountManager.setUserId(game, "1001");
		ContainerActivity screen = open(2086, new Intent());
		assertEquals("我的卡包|卡包里还没有兑换码，抢到的红包兑换码会放在这里|", text(screen));
		screen.finish();
		ExchangeCodeStorage.saveExchangeCode(game, "10元礼包", "AAA");
		ExchangeCodeStorage.saveExchangeCode(game, "20元礼包", "BBB");
		screen = open(2086, new Intent());
		assertEquals("我的卡包|20元礼包\n兑换码：BBB|复制|10元礼包\n兑换码：AAA|复制|", text(screen));
		click(screen, "复制");
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("BBB", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void settingsStoreTheSwitchesAndAutoLoginOffSkipsTheSilentLogin() throws Exception {
		server.useAsSdkServer();
		JSONObject user = LoginRoutes.addUser(server, "1001", "alice", "pw1");
		new AccountService(game).saveUser("alice", "1001", user.getString("Q"), user.getString("T"));
		ContainerActivity screen = open(2087, new Intent());
		assertEquals("关闭|显示红包|自动加速|自动登录|", text(screen));
		for (String name : new String[] { "显示红包", "自动加速", "自动登录" }) {
			click(screen, name);
		}
		assertFalse(FloatSettings.isShowHongbao(game) || FloatSettings.isAutoJiasu(game) || FloatSettings.isAutoLogin(game));

		// the game's login: with auto login off the stored account is not logged in silently; the login screen opens
		Matrix.execute(game, new Intent().putExtra("function_code", 257).putExtra("autologin_noui", true)
				.putExtra("show_dlg_on_failed_autologin", true), recorder);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("257 false", login.getIntExtra("function_code", 0) + " " + login.getBooleanExtra("try_auto_login", true));
		assertTrue(AccountManager.getAccessToken() == null || AccountManager.getAccessToken().isEmpty());
	}
}
