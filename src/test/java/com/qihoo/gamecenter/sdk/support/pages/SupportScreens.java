package com.qihoo.gamecenter.sdk.support.pages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.social.plugin.SocialDispatcher;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Helpers of the screen tests: screens open from Matrix through SocialDispatcher into ContainerActivity. */
public class SupportScreens {

	/**
	 * Closes the screen SocialDispatcher opened last (a test's screens outlive it): SocialDispatcher refuses a
	 * screen code while the last screen of that code still shows.
	 */
	public static void closeLastScreen() {
		Activity last = (Activity) ReflectionHelpers.<WeakReference<?>>getStaticField(SocialDispatcher.class, "lastActivity").get();
		if (last != null) {
			last.finish();
		}
	}

	/** Creates the ContainerActivity that Matrix.invokeActivity started last. */
	public static ContainerActivity openNext() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, started);
		return controller.setup().get();
	}

	/** The first view of the type, or the TextView showing the text. */
	public static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Idles the main looper until the condition holds (background work included), at most 10 s. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
