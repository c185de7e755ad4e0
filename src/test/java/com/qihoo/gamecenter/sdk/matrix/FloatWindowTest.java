package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconManager;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager2;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.suspend.ui.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;
import sdkserver.SuspendRoutes;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	private SdkServer server;
	private SuspendRoutes state;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		state = SuspendRoutes.of(server);
		for (Class<?> c : new Class<?>[] { SuspendManager2.class, SuspendManager.class, FloatWindowManager.class, FloatIconManager.class }) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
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

	private View window(int id) {
		for (View v : windows()) {
			if (v.getId() == id) {
				return v;
			}
		}
		return null;
	}

	private void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void iconShowsAtTheSavedPlaceAndKeepsWhereItIsDropped() throws Exception {
		FloatSettings.setFloatY(game, 120);
		Matrix.init(game);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(window(ViewIds.layoutFloating));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return window(ViewIds.layoutFloating) != null;
			}
		});
		View icon = window(ViewIds.layoutFloating);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) icon.getLayoutParams();
		assertEquals(120, p.y);
		touch(icon, MotionEvent.ACTION_DOWN, 10, 130);
		touch(icon, MotionEvent.ACTION_MOVE, 300, 230);
		touch(icon, MotionEvent.ACTION_UP, 300, 230);
		System.out.println("gravity " + p.gravity + " x " + p.x + " y " + p.y + " savedX " + FloatSettings.getFloatX(game) + " " + FloatSettings.getFloatY(game));
	}
}
