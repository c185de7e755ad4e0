package com.qihoo.gamecenter.sdk.support.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.support.notice.view.NoticeView;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.MessageRoutes;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {

	private static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> notices = new ArrayList<View>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view instanceof NoticeView) {
				notices.add(view);
			}
		}
		return notices;
	}

	/** The notice shown over the game: one NoticeView window, awaited. */
	private static NoticeView awaitNotice() throws Exception {
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !windows().isEmpty();
			}
		});
		assertEquals(1, windows().size());
		return (NoticeView) windows().get(0);
	}

	@Test
	public void showsEachNoticeOnce() throws Exception {
		SdkServer server = SdkServer.start().useAsSdkServer();
		try {
			java.lang.reflect.Field instance = NoticeManager.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
			// drop the prefs (shown notice id) cached from an earlier test's application
			ReflectionHelpers.setStaticField(PrefsHelper.class, "prefsWrapper", null);
			Activity game = Robolectric.buildActivity(Activity.class).setup().get();
			MessageRoutes.addNotice("维护公告", "今晚22点停服维护");
			NoticeManager.getInstance(game).requestNotice("1001");
			NoticeView notice = awaitNotice();
			assertNotNull(SupportScreens.find(notice, TextView.class, "今晚22点停服维护"));
			SupportScreens.find(notice, TextView.class, "关闭").performClick();
			assertEquals(0, windows().size());

			// the same notice is not shown again; a new one is
			NoticeManager.getInstance(game).requestNotice("1001");
			final CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					done.countDown();
				}
			});
			done.await(10, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, windows().size());
			MessageRoutes.addNotice("新版本", "新版本上线");
			NoticeManager.getInstance(game).requestNotice("1001");
			assertNotNull(SupportScreens.find(awaitNotice(), TextView.class, "新版本上线"));
		} finally {
			server.stop();
		}
	}
}
