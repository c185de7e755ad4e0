package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatMenuListener.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.ui.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatIconManagerTest {

	private Activity game;

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(FloatIconManager.class, "instance", null);
	}

	private View window(int id) {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v.getId() == id) {
				return v;
			}
		}
		return null;
	}

	private String menu() {
		StringBuilder sb = new StringBuilder();
		ViewGroup menu = (ViewGroup) window(ViewIds.layoutFloatingMenu);
		for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
			sb.append(((TextView) menu.getChildAt(i).findViewById(ViewIds.imageIconText)).getText()).append('|');
		}
		return sb.toString();
	}

	private void click(String label) {
		ViewGroup menu = (ViewGroup) window(ViewIds.layoutFloatingMenu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (label.equals(((TextView) menu.getChildAt(i).findViewById(ViewIds.imageIconText)).getText().toString())) {
				menu.getChildAt(i).performClick();
				return;
			}
		}
	}

	@Test
	public void moreThanFiveItemsShowFourAndMoreInOrderAndHidingKeepsThePlace() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		FloatIconManager icon = FloatIconManager.getInstance(game);
		assertSame(icon, FloatIconManager.getInstance(null));
		List<FloatMenuItem> items = new ArrayList<FloatMenuItem>();
		for (int i = 6; i >= 1; i--) {
			FloatMenuItem item = new FloatMenuItem();
			item.order = i;
			item.desc = "i" + i;
			items.add(item);
		}
		FloatMenuItem more = new FloatMenuItem();
		more.title = "更多";
		more.isMore = true;
		final List<String> calls = new ArrayList<String>();
		icon.showMenu(items, more, new FloatMenuListener() {
			@Override
			public void onMenuButtonClick(int showMore) {
				calls.add("button " + showMore);
			}

			@Override
			public void onMenuItemClick(FloatMenuItem item) {
				calls.add(item.desc);
			}
		});
		View iconView = window(ViewIds.layoutFloating);
		iconView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		iconView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("i1|i2|i3|i4|更多|", menu());
		click("更多");
		assertEquals("i5|i6|", menu());
		click("i6");
		assertEquals("", menu());
		assertEquals("[button 1, button 4, i6]", calls.toString());

		WindowManager.LayoutParams place = icon.getLayoutParams();
		icon.hideMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(window(ViewIds.layoutFloating));
		assertEquals(place.gravity, icon.getLayoutParams().gravity);
		assertEquals(place.y, icon.getLayoutParams().y);
	}
}
