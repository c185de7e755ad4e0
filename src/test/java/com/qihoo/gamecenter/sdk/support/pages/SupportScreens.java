package com.qihoo.gamecenter.sdk.support.pages;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.Dispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinLayer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionDetailLayer;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageHelper;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test dispatcher: sends 2052 to SupportTask, 2049 to SupportWebLayer, 2050 to SupportInfoLayer, 2057 to
 * SystemMessageLayer and 2072/2073 to the bulletin screens
 * the way SocialDispatcher will; handed to Matrix through its package-private setDispatcher.
 */
public class SupportScreens implements Dispatcher {

	public static void install() throws Exception {
		Method set = Matrix.class.getDeclaredMethod("setDispatcher", Dispatcher.class);
		set.setAccessible(true);
		set.invoke(null, new SupportScreens());
	}

	@Override
	public void execute2(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
		if (functionCode == 2052) {
			new SupportTask(context).run(context, intent, callback);
		}
	}

	@Override
	public void startOutSDK(ActivityHost host, int functionCode, Intent intent) {
		if (functionCode == 2049) {
			new SupportWebLayer().run(host, intent);
		} else if (functionCode == 2050) {
			new SupportInfoLayer().run(host, intent);
		} else if (functionCode == 2057) {
			SystemMessageHelper.getInstance((Context) host).setNotifyEnabled(false);
			new SystemMessageLayer().run(host, intent);
		} else if (functionCode == 2072) {
			new CompetitionBulletinLayer().run(host, intent);
		} else if (functionCode == 2073) {
			new CompetitionDetailLayer().run(host, intent);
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
