package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.MessageRoutes;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class CompetitionBulletinTest {

	/** Opens the screen BulletinUtils started last and waits until it has loaded. */
	private static View openLoaded() throws Exception {
		final View root = SupportScreens.openNext().findViewById(android.R.id.content);
		SupportScreens.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SupportScreens.find(root, TextView.class, "正在加载...") == null;
			}
		});
		return root;
	}

	@Test
	public void theListOpensOneBulletinsText() throws Exception {
		SdkServer server = SdkServer.start().useAsSdkServer();
		try {
			Activity game = Robolectric.buildActivity(Activity.class).setup().get();
			Matrix.init(game);
			SupportScreens.closeLastScreen();
			MessageRoutes.addBulletin("春季赛赛程", "春季赛3月开赛");
			MessageRoutes.addBulletin("夏季赛报名", "夏季赛6月报名");
			BulletinManager.getInstance().show();

			assertTrue(BulletinUtils.handleBulletin(game, server.url() + "/competition/bulletin/list.json"));
			View list = openLoaded();
			ListView listView = SupportScreens.find(list, ListView.class, null);
			assertEquals(2, listView.getAdapter().getCount());
			assertEquals("夏季赛报名", listView.getAdapter().getItem(1));
			listView.performItemClick(null, 1, 1);
			View detail = openLoaded();
			assertTrue(SupportScreens.find(detail, TextView.class, "夏季赛6月报名") != null);
			SupportScreens.find(detail, TextView.class, "关闭").performClick();
			assertFalse(BulletinManager.getInstance().isShowing());

			assertTrue(BulletinUtils.handleBulletin(game, server.url() + "/competition/bulletin/detail.json?id=99"));
			assertTrue(SupportScreens.find(openLoaded(), TextView.class, "加载失败") != null);
			// offline the popup stays and nothing opens
			shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			assertFalse(BulletinUtils.handleBulletin(game, server.url() + "/competition/bulletin/list.json"));
			assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}
}
