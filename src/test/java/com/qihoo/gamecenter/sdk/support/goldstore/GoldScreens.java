package com.qihoo.gamecenter.sdk.support.goldstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.gift.GiftLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress.ConfirmAddressLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.earngold.EarnGoldLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.exchangebox.ExchangeBoxLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.exchangelog.ExchangeLogLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.giftdetail.GiftDetailLayer;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.GoldStoreHomeLayer;
import com.qihoo.gamecenter.sdk.support.pages.SupportDetailLayer;
import com.qihoo.gamecenter.sdk.support.pages.SupportPageLayer;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Test dispatcher: sends 2059, 2068, 2074 and the gold store's 2075–2080 to their screens the way
 * SocialDispatcher will; handed to Matrix through its package-private setDispatcher.
 */
public class GoldScreens implements Dispatcher {

	public static void install() throws Exception {
		Method set = Matrix.class.getDeclaredMethod("setDispatcher", Dispatcher.class);
		set.setAccessible(true);
		set.invoke(null, new GoldScreens());
	}

	@Override
	public void execute2(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
	}

	@Override
	public void startOutSDK(ActivityHost host, int functionCode, Intent intent) {
		ActivityLauncher.LaunchCallback[] screens = { new SupportPageLayer(), new SupportDetailLayer(), new GiftLayer(),
				new GoldStoreHomeLayer(), new ConfirmAddressLayer(), new ExchangeBoxLayer(), new ExchangeLogLayer(),
				new GiftDetailLayer(), new EarnGoldLayer() };
		int[] codes = { 2059, 2068, 2074, 2075, 2076, 2077, 2078, 2079, 2080 };
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == functionCode) {
				screens[i].run(host, intent);
			}
		}
	}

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
