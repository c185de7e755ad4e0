package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.appstore.updatelib.AppInfo;
import com.qihoo.appstore.updatelib.UpdateManager;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.state.SdkStateChecker;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;
import com.qihoo.gamecenter.sdk.support.gameupdate.GameUpdateManager;
import com.qihoo.gamecenter.sdk.support.gameupdate.ui.UpdateProgressView;
import com.qihoo.gamecenter.sdk.support.gameupdate.ui.UpdatePromptView;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GameUpdateTest {

	private final List<String> answers = new ArrayList<String>();
	private Activity game;
	private SdkServer server;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start();
		server.files.put("/files/game.apk", new byte[20000]);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		SupportScreens.closeLastScreen();
	}

	@After
	public void tearDown() {
		UpdateManager.update = null;
		server.stop();
	}

	/** Opens 2085 from Matrix, recording what the screen answers on the way to GameUpdateManager. */
	private ActivityController<ContainerActivity> checkUpdate(String apk, boolean force) {
		if (apk != null) {
			UpdateManager.update = new AppInfo();
			UpdateManager.update.isNewVersion = true;
			UpdateManager.update.downloadUrl = server.url() + "/files/" + apk;
		}
		if (force) {
			SdkStateChecker.setReady(true);
			GameUpdateManager.getInstance().startUpdate(game, true);
		} else {
			Matrix.init(game);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(game).getNextStartedActivity();
		if (started == null) {
			return null;
		}
		final IDispatcherCallback manager = CallbackRegistry.get(started.getLongExtra("callback_id", 0));
		started.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				answers.add(data);
				manager.onFinished(data);
			}
		}));
		return Robolectric.buildActivity(ContainerActivity.class, started).setup();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && !(type == TextView.class && view instanceof Button)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void waitUntil(View view, int visibility) throws InterruptedException {
		for (int i = 0; i < 500 && view.getVisibility() != visibility; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void initOpensUpdateWhenThereIsOneAndUpdateDownloads() throws Exception {
		assertNull(checkUpdate(null, false));
		assertFalse(GameUpdateManager.getInstance().isUpdating());

		ActivityController<ContainerActivity> screen = checkUpdate("game.apk", false);
		assertTrue(GameUpdateManager.getInstance().isUpdating());
		View root = screen.get().findViewById(android.R.id.content);
		UpdatePromptView prompt = find(root, UpdatePromptView.class);
		UpdateProgressView progress = find(root, UpdateProgressView.class);
		assertEquals(View.VISIBLE, prompt.getVisibility());

		prompt.getUpdateButton().performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitUntil(prompt, View.VISIBLE);
		assertEquals(20000, new File(game.getCacheDir(), "update.apk").length());
		assertTrue(answers.isEmpty());
		// while the update runs the other screens are refused
		final List<String> refused = new ArrayList<String>();
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 2050), new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				refused.add(data);
			}
		});
		assertTrue(SupportScreens.openNext().isFinishing());
		assertEquals("[{\"errno\":-1, \"errmsg\":\"游戏正在更新...\"}]", refused.toString());

		prompt.getCloseButton().performClick();
		assertEquals("[{\"errno\":0, \"errmsg\":\"finished\"}]", answers.toString());
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		assertEquals(1, answers.size());
		assertFalse(GameUpdateManager.getInstance().isUpdating());
	}

	@Test
	public void forcedUpdateCantBeClosedAndFailureAsksToRetry() throws Exception {
		ActivityController<ContainerActivity> screen = checkUpdate("missing.apk", true);
		View root = screen.get().findViewById(android.R.id.content);
		UpdatePromptView prompt = find(root, UpdatePromptView.class);
		assertNull(prompt.getCloseButton());
		screen.get().onBackPressed();
		assertFalse(screen.get().isFinishing());

		prompt.getUpdateButton().performClick();
		UpdateProgressView progress = find(root, UpdateProgressView.class);
		assertNull(progress.getBackgroundButton());
		WhiteDialogViewWithShade dialog = null;
		for (int i = 0; i < 500 && dialog == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = find(root, WhiteDialogViewWithShade.class);
		}
		TextView text = find(dialog.getDialogView(), TextView.class);
		assertEquals("下载更新失败（错误码：404），请重试！", text.getText().toString());
		screen.get().onBackPressed();
		assertEquals(View.GONE, dialog.getVisibility());
		screen.get().onBackPressed();
		assertFalse(screen.get().isFinishing());
		assertTrue(answers.isEmpty());
		assertTrue(GameUpdateManager.getInstance().isUpdating());

		// 界面被销毁时ContainerActivity仍回调，更新状态随之结束
		screen.pause().stop().destroy();
		assertEquals("[{}]", answers.toString());
		assertFalse(GameUpdateManager.getInstance().isUpdating());
	}
}
