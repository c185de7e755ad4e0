package com.qihoo.gamecenter.sdk.suspend.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatMenuCallback;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.suspend.task.StatusCallback;
import com.qihoo.gamecenter.sdk.suspend.task.StatusRequester;
import com.qihoo.gamecenter.sdk.suspend.util.SuspendStatistics;
import com.qihoo.stat.QHStatDo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;
import sdkserver.SuspendRoutes;

@RunWith(RobolectricTestRunner.class)
public class SuspendManagerRulesTest {

	private SdkServer server;

	@Before
	public void setUp() {
		// the float window's singletons keep the context (and a pending show) of the test that made them
		for (Class<?> c : new Class<?>[] { SuspendManager2.class, SuspendManager.class, FloatWindowManager.class, FloatIconManager.class }) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		ReflectionHelpers.setStaticField(SuspendManager.class, "showScheduled", false);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	@Test
	public void statsOfOtherPackagesAreNotRelayedAndTheTopPackageFallsBackToTheGame() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SuspendManager2 manager2 = SuspendManager2.getInstance(game);
		manager2.onCreate(game);
		QHStatDo.events.clear();
		SuspendStatistics.record("own_event", game.getPackageName(), game);
		SuspendStatistics.recordEvent("other_event", "com.other.game", game);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, QHStatDo.events.size());
		assertEquals("own_event", QHStatDo.events.get(0)[0]);

		// no running tasks known: the game's own package, and no SDK page on top
		assertEquals(game.getPackageName(), SuspendManager.getInstance().getTopActivityPackage());
		assertFalse(manager2.isSdkPageOnTop(game));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(game, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		assertTrue(manager2.isSdkPageOnTop(game));
		manager2.reset();
	}

	@Test
	public void statusErrorAnswersTheCachedSwitchAndNoNetworkRetriesLater() throws Exception {
		final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		System.setProperty(HttpUtils.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
		FloatSettings.setFloatSwitch(game, 0);
		final int[] answer = new int[] { 99, 99 };
		new StatusRequester(game, new StatusCallback() {
			@Override
			public void onStatusResult(int errno, String errmsg, int result) {
				answer[0] = errno;
				answer[1] = result;
			}
		}).request(game.getPackageName());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answer[0] != 99;
			}
		});
		assertTrue(answer[0] != 0);
		assertEquals(0, answer[1]);

		server = SdkServer.start().useAsSdkServer();
		SuspendRoutes.of(server).wukongMenu = 2;
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		FloatShowRequest request = new FloatShowRequest();
		request.setPackageName(game.getPackageName());
		FloatWindowManager.getInstance().init(game, request, new FloatMenuCallback() {
			@Override
			public void onItemsLoaded(List items, FloatShowRequest request) {
			}
		});
		shadowOf(cm).setActiveNetworkInfo(network);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return FloatSettings.getFloatSwitch(game) == 1 && FloatSettings.getWukongMenuOpen(game) == 2;
			}
		});
	}
}
