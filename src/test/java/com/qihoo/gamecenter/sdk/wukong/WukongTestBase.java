package com.qihoo.gamecenter.sdk.wukong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeGameVideoView;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;
import sdkserver.WukongRoutes;

/**
 * The game's activity with a window, the logged-in viewer 1001, and the server stand-in with two
 * categories of rooms (r1..r12, hosts 901..912) and two gifts (peach and coin).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WukongTestBase {

	static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

	protected SdkServer server;
	protected WukongRoutes wk;
	protected ActivityController<Activity> controller;
	protected Activity activity;

	@Before
	public void setUpWukong() throws Exception {
		server = SdkServer.start().useAsSdkServer();
		wk = WukongRoutes.of(server);
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		Matrix.init(activity);
		AccountManager.setUserId(activity, "1001");
		AccountManager.setAccessToken("tk1001");
		wk.addUser("1001", "tk1001", "小明", 30, 5);
		wk.categories.put("hot", "热门");
		wk.categories.put("moba", "MOBA");
		wk.categories.put("rpg", "角色扮演");
		for (int i = 1; i <= 12; i++) {
			wk.addHost("9" + (i < 10 ? "0" : "") + i, "主播" + i, server.url() + "/files/wukong/avatar.png", "公告" + i);
			wk.addRoom("r" + i, i <= 6 ? "moba" : "rpg", "房间" + i, "9" + (i < 10 ? "0" : "") + i, 100 * i);
		}
		server.files.put("/files/wukong/thumb.png", PNG);
		server.files.put("/files/wukong/avatar.png", PNG);
		wk.addGift(1, "鲜花", 1, "10");
		wk.addGift(2, "火箭", 20, "");
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDownWukong() throws Exception {
		WukongSdk.destroy();
		wk.socket().close();
		server.stop();
		AccountManager.clearLoginState();
	}

	/** Opens room r12 from the home list. */
	protected DefaultModeGameVideoView openRoom() throws Exception {
		WukongSdk.init(activity);
		WukongSdk.showHomeFloat();
		waitForText("房间12");
		((View) findText("房间12").getParent()).performClick();
		return find(DefaultModeGameVideoView.class);
	}

	/** The active network: a ConnectivityManager type, or -1 for none. */
	protected void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper (its clock 20 ms a step) until the condition holds, at most 10 s. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", false);
	}

	protected void waitForText(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(text) != null;
			}
		});
	}

	/** The views the SDK added as windows. */
	protected List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	protected <T> List<T> findAll(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (View window : windows()) {
			collect(window, type, found);
		}
		return found;
	}

	private static <T> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	protected static <T> List<T> findAllIn(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	protected static <T> T findIn(View root, Class<T> type) {
		List<T> found = findAllIn(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	protected <T> T find(Class<T> type) {
		List<T> all = findAll(type);
		return all.isEmpty() ? null : all.get(0);
	}

	/** A shown TextView whose text contains text. */
	protected TextView findText(String text) {
		for (TextView view : findAll(TextView.class)) {
			if (view.isShown() && view.getText().toString().contains(text)) {
				return view;
			}
		}
		return null;
	}

	/** Waits for a toast (ToastUtil's own text view) containing text. */
	protected void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Toast toast = ShadowToast.getLatestToast();
				return toast != null && ((TextView) toast.getView()).getText().toString().contains(text);
			}
		});
	}

	/** The shown TextView whose text is text. */
	protected TextView findExact(String text) {
		for (TextView view : findAll(TextView.class)) {
			if (view.isShown() && view.getText().toString().equals(text)) {
				return view;
			}
		}
		return null;
	}

	protected void click(String text) throws Exception {
		waitForText(text);
		findExact(text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
