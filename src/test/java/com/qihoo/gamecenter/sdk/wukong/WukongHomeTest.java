package com.qihoo.gamecenter.sdk.wukong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.DefaultModeGameVideoView;
import com.qihoo.gamecenter.sdk.wukong.home.HomeView;
import com.qihoo.gamecenter.sdk.wukong.home.banner.Banner;
import com.qihoo.gamecenter.sdk.wukong.ptr.external.RefreshableMyListView;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

public class WukongHomeTest extends WukongTestBase {

	private void pullDown(RefreshableMyListView list) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 200, 200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
		}
	}

	@Test
	public void homeShowsBannersAndCategoriesReloadsAndCloses() throws Exception {
		wk.config.put("cate", "moba");
		WukongSdk.init(activity);
		assertTrue(WukongSdk.showHomeFloat());
		waitForText("MOBA");
		waitForText("房间6");
		assertNotNull(findText("热门"));
		assertNotNull(findText("房间12"));
		// the package's category and "hot" only
		assertNull(findText("角色扮演"));

		wk.addRoom("r13", "moba", "新房间", "901", 5000);
		pullDown(find(RefreshableMyListView.class));
		waitForText("新房间");

		AccountManager.setAccessToken("expired");
		pullDown(find(RefreshableMyListView.class));
		waitForToast("登录已经已经失效");

		((ViewGroup) find(HomeView.class)).getChildAt(1).performClick();
		assertNull(find(HomeView.class));
	}

	@Test
	public void bannersPageEveryFiveSecondsAndOpenPageOrRoom() throws Exception {
		wk.banners.add(new JSONObject().put("type", "web").put("title", "活动").put("url", "http://wukong.example/event")
				.put("img", server.url() + "/files/wukong/b1.png"));
		wk.banners.add(new JSONObject().put("type", "host").put("roomid", "r3").put("name", "房间3").put("title", "房间3")
				.put("status", 2).put("qid", "903").put("nickname", "主播3").put("img", server.url() + "/files/wukong/b2.png"));
		WukongSdk.init(activity);
		WukongSdk.showHomeFloat();
		waitForText("活动");
		ViewPager pager = find(ViewPager.class);
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, pager.getCurrentItem());

		for (ImageView page : findAll(ImageView.class)) {
			if (page.getParent() == pager) {
				page.performClick();
			}
		}
		assertEquals("http://wukong.example/event", shadowOf(activity).getNextStartedActivity().getDataString());
		assertNotNull(find(DefaultModeGameVideoView.class));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return wk.rooms.get("r3").views == 1;
			}
		});
		assertNotNull(find(Banner.class));
	}
}
