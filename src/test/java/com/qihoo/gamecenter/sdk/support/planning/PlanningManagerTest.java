package com.qihoo.gamecenter.sdk.support.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.pages.SupportScreens;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.stat.QHStatDo;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PlanningManagerTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Field instance = PlanningManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
	}

	/** The activity popup, if it is over the game. */
	private static PlanningView popup() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view instanceof PlanningView) {
				return (PlanningView) view;
			}
		}
		return null;
	}

	private static void click(String button) {
		SupportScreens.find(popup(), Button.class, button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONObject activity(String url, int perDay) throws Exception {
		return new JSONObject().put("title", "周末双倍经验").put("description", "周六周日经验翻倍")
				.put("direct_url", url).put("display_perday", perDay);
	}

	private boolean shows(String qid, JSONObject hd) throws Exception {
		JSONObject data = new JSONObject().put("data", new JSONObject().put("has_hd", true).put("hd", hd));
		PlanningManager.getInstance(app).showPlanning(qid, data);
		boolean shown = popup() != null;
		if (shown) {
			click("知道了");
		}
		return shown;
	}

	@Test
	public void showsWithinTheDailyLimitPerUserAndOpensThePluginOrThePage() throws Exception {
		Matrix.init(Robolectric.buildActivity(Activity.class).setup().get());
		JSONObject once = activity("", 1);
		assertTrue(shows("1001", once));
		assertTrue(!shows("1001", once));
		assertTrue(shows("2002", once)); // another user
		app.getSharedPreferences("huodong_dispay_perday", 0).edit()
				.putLong("huodong_display_time", System.currentTimeMillis() - 86400 * 1000L - 1).commit();
		assertTrue(shows("2002", once)); // a day later
		assertEquals("360sdk_huodong_ok_btn_style2", QHStatDo.events.get(QHStatDo.events.size() - 1)[0]);

		String bulletins = "http://127.0.0.1/competition/bulletin/list.json";
		PlanningManager.getInstance(app).showPlanning("2002", new JSONObject().put("data",
				new JSONObject().put("has_hd", true).put("hd", activity(bulletins, 9))));
		shadowOf(app).clearNextStartedActivities();
		click("查看详情");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(2072, started.getIntExtra("function_code", 0));
		assertEquals(bulletins, started.getStringExtra("bulletin_url"));
		PlanningManager.getInstance(app).showPlanning("2002", new JSONObject().put("data",
				new JSONObject().put("has_hd", true).put("hd", activity("http://127.0.0.1/u?from=dtchajian", 9))));
		shadowOf(app).clearNextStartedActivities();
		click("查看详情");
		assertEquals(2088, shadowOf(app).getNextStartedActivity().getIntExtra("function_code", 0));
		PlanningManager.getInstance(app).showPlanning("2002", new JSONObject().put("data",
				new JSONObject().put("has_hd", true).put("hd", activity("http://127.0.0.1/hd", 9))));
		click("查看详情");
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(2049, page.getIntExtra("function_code", 0));
		assertEquals("http://127.0.0.1/hd", page.getStringExtra("page_url"));
		assertNull(popup());
		PlanningManager.getInstance(app).showPlanning("2002", null); // no activity data: nothing shows
		assertNull(popup());
	}
}
