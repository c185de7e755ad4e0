package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.state.SdkStateChecker;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** ContainerActivity hosting real screens (the quit dialog 2050, the web page 2049) opened through SocialDispatcher. */
@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

	private final List<String> answers = new ArrayList<String>();
	private Activity game;

	private final IDispatcherCallback callback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			answers.add(data);
		}
	};

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.init(game);
		SupportScreens.closeLastScreen();
	}

	private ActivityController<ContainerActivity> open(Intent intent) {
		Matrix.invokeActivity(game, intent, callback);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ContainerActivity.class, started).setup();
	}

	@Test
	public void hostedScreenGetsItsLifecycleAndAnswersOnce() {
		ActivityController<ContainerActivity> controller = open(new Intent().putExtra("function_code", 2050));
		assertNotNull(SupportScreens.find(controller.get().findViewById(android.R.id.content), TextView.class, "确定要退出游戏吗？"));

		controller.get().onBackPressed();
		controller.get().execCallback("{\"which\":1}");
		assertEquals("[{\"which\":0,\"label\":\"继续游戏\"}]", answers.toString());
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void floatMenuParamsAndMustExecuteCallback() {
		Intent intent = new Intent().putExtra("is_in_sdk_call", true).putExtra("must_execute_callback", true)
				.putExtra("params", "{\"screen_orientation\":true,\"params\":{\"function_code\":2049,\"url\":\"http://127.0.0.1/x\"}}");
		ActivityController<ContainerActivity> controller = open(intent);
		WebView web = SupportScreens.find(controller.get().findViewById(android.R.id.content), WebView.class, null);
		assertEquals("http://127.0.0.1/x", shadowOf(web).getLastLoadedUrl());
		controller.pause().stop().destroy();
		assertEquals("[{}]", answers.toString());
	}

	@Test
	public void aRepeatedLaunchIsAnsweredAndClosed() {
		ActivityController<ContainerActivity> first = open(new Intent().putExtra("function_code", 2050));
		assertTrue(open(new Intent().putExtra("function_code", 2050)).get().isFinishing());
		assertEquals("[{\"errno\":-1,\"errmsg\":\"界面已打开\"}]", answers.toString());
		assertFalse(first.get().isFinishing());
	}

	@Test
	public void notReadyAnswersAnError() {
		SdkStateChecker.setReady(false);
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 2050), callback);
		Matrix.execute(game, new Intent().putExtra("function_code", 257), callback);
		assertEquals(2, answers.size());
		assertTrue(answers.get(0).contains("\"errno\":-1"));
		assertEquals(null, shadowOf(game).getNextStartedActivity());
		SdkStateChecker.setReady(true);
	}
}
