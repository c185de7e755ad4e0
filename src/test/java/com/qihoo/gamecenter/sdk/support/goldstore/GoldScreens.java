package com.qihoo.gamecenter.sdk.support.goldstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the gold store tests: the next screen started, and a text shown. */
public class GoldScreens {

	/** Waits for the next screen started (after background work) and creates it. */
	public static ContainerActivity next() throws Exception {
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return SupportScreens.openNext();
	}

	/** Waits until the page shows the text; the TextView showing it. */
	public static TextView waitFor(final Activity page, final String text) throws Exception {
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SupportScreens.find(page.findViewById(android.R.id.content), TextView.class, text) != null;
			}
		});
		return SupportScreens.find(page.findViewById(android.R.id.content), TextView.class, text);
	}
}
