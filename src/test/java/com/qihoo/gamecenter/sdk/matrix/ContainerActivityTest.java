package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.state.SdkStateChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

	private final List<String> events = new ArrayList<String>();
	private final List<String> answers = new ArrayList<String>();
	private Activity game;

	/** A screen as SocialDispatcher opens them: it sets its control on the host. */
	private final ActivityLauncher.LaunchCallback screen = new ActivityLauncher.LaunchCallback() {
		@Override
		public void run(final ActivityHost host, Intent intent) {
			events.add("run " + intent.getStringExtra("url"));
			((ActivityControlHost) host).setActivityControl(new BaseActivityControl(host) {
				@Override
				public void onCreateControl(Bundle savedInstanceState) {
					super.onCreateControl(savedInstanceState);
					events.add("create");
				}

				@Override
				public void onResumeControl() {
					super.onResumeControl();
					events.add("resume");
				}

				@Override
				public void onBackPressedControl() {
					((ActivityControlHost) host).execCallback("{\"which\":0}");
					super.onBackPressedControl();
				}

				@Override
				public void onDestroyControl() {
					super.onDestroyControl();
					events.add("destroy");
				}
			});
		}
	};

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
		assertEquals("[run null, create, resume]", events.toString());

		controller.get().onBackPressed();
		controller.get().execCallback("{\"which\":1}");
		assertEquals("[{\"which\":0}]", answers.toString());
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertTrue(events.contains("destroy"));
	}

	@Test
	public void floatMenuParamsAndMustExecuteCallback() {
		Intent intent = new Intent()
				.putExtra("params", "{\"screen_orientation\":true,\"params\":{\"function_code\":2050,\"url\":\"http://127.0.0.1/x\"}}")
				.putExtra("must_execute_callback", true);
		ActivityController<ContainerActivity> controller = open(intent);
		assertEquals("run http://127.0.0.1/x", events.get(0));
		controller.pause().stop().destroy();
		assertEquals("[{}]", answers.toString());
	}

	@Test
	public void notReadyAnswersAnError() {
		SdkStateChecker.setReady(false);
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 2050), callback);
		Matrix.execute(game, new Intent().putExtra("function_code", 257), callback);
		assertEquals(2, answers.size());
		assertTrue(answers.get(0).contains("\"errno\":-1"));
		assertEquals(null, shadowOf(game).getNextStartedActivity());
	}
}
