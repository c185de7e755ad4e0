package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatra.game.xxxxl.qihoo.R;
import com.qihoo.gamecenter.sdk.support.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatMenuListener.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager2;
import com.qihoo.gamecenter.sdk.suspend.model.SuspendItem;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.suspend.ui.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 游戏界面上的浮标：以子窗口加在Activity的窗口上，位置取自FloatSettings；可拖动，松手后贴到较近的
 * 左/右边并记下位置。点浮标展开菜单（按order排序，最多五项，多于五项时为前四项与“更多”），每项有
 * 图标、文字与红点；浮标上的红点表示有新消息。hideMenu移除浮标与菜单，但留着最后的LayoutParams：
 * 红包与悟空的浮层用它占浮标的位置。
 */
public class FloatIconManager {

	private static final String TAG = "FloatIconManager";
	private static final int MAX_VISIBLE = 5;
	/** 浮标红点所表示的新消息（FloatSettings的标记）。 */
	private static final String[] NEWS = { "msg", "service", "paysale", "mygift", "live" };
	private static final int[] ITEM_IDS = { ViewIds.menuItem1, ViewIds.menuItem2, ViewIds.menuItem3, ViewIds.menuItem4,
			ViewIds.menuItem5 };

	private static FloatIconManager instance;

	private Activity activity;
	private WindowManager.LayoutParams params;
	private View iconView;
	private View iconDot;
	private LinearLayout menuView;
	private final List<FloatMenuItem> items = new ArrayList<FloatMenuItem>();
	private FloatMenuItem moreItem;
	private FloatMenuListener listener;
	private String tipPackage;

	private final SharedPreferences.OnSharedPreferenceChangeListener flagListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			refreshDots();
		}
	};

	private FloatIconManager() {
	}

	public static synchronized FloatIconManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new FloatIconManager();
		}
		if (activity != null && activity != instance.activity) {
			instance.hideMenu();
			instance.activity = activity;
			instance.params = null;
		}
		return instance;
	}

	/** 显示浮标（未显示时按保存的位置加上）并换上菜单项。 */
	public void showMenu(List menuItems, FloatMenuItem more, FloatMenuListener l) {
		items.clear();
		items.addAll(menuItems);
		Collections.sort(items, new Comparator<FloatMenuItem>() {
			@Override
			public int compare(FloatMenuItem a, FloatMenuItem b) {
				return a.order - b.order;
			}
		});
		moreItem = more;
		listener = l;
		if (activity == null) {
			return;
		}
		if (iconView == null) {
			addIcon();
		} else if (menuView != null) {
			openMenu(false);
		}
		refreshDots();
	}

	/** 收起菜单并移除浮标；LayoutParams保留。 */
	public void hideMenu() {
		closeMenu();
		if (iconView != null) {
			removeView(iconView);
			iconView = null;
			iconDot = null;
			prefs().unregisterOnSharedPreferenceChangeListener(flagListener);
		}
	}

	/** 有新消息（pkgName的消息标记）：刷新浮标与菜单的红点。 */
	public void showTip(String pkgName) {
		tipPackage = pkgName;
		refreshDots();
	}

	public WindowManager.LayoutParams getLayoutParams() {
		if (params == null) {
			return null;
		}
		WindowManager.LayoutParams p = newParams();
		p.gravity = params.gravity;
		p.x = params.x;
		p.y = params.y;
		return p;
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("qlocal_float_sdk_share_preference", 0);
	}

	private static WindowManager.LayoutParams newParams() {
		WindowManager.LayoutParams p = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, 1000, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.RGBA_8888);
		p.gravity = Gravity.LEFT | Gravity.TOP;
		return p;
	}

	private int size() {
		return FloatIconSize.getSize(activity);
	}

	private int screenWidth() {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	private void addIcon() {
		if (activity.getWindow().getDecorView().getWindowToken() == null) {
			throw new IllegalStateException("activity window not ready");
		}
		int size = size();
		FrameLayout root = new FrameLayout(activity);
		root.setId(ViewIds.layoutFloating);
		ImageView icon = new ImageView(activity);
		icon.setId(ViewIds.baseIconView);
		icon.setImageDrawable(activity.getApplicationInfo().loadIcon(activity.getPackageManager()));
		root.addView(icon, new FrameLayout.LayoutParams(size, size));
		iconDot = newDot(ViewIds.baseRedpointView);
		root.addView(iconDot, new FrameLayout.LayoutParams(size / 4, size / 4, Gravity.RIGHT | Gravity.TOP));
		root.setOnTouchListener(touchListener);
		params = newParams();
		place(FloatSettings.getFloatX(activity), FloatSettings.getFloatY(activity));
		activity.getWindowManager().addView(root, params);
		iconView = root;
		prefs().registerOnSharedPreferenceChangeListener(flagListener);
	}

	/** 按左上角的位置贴到较近的一边。 */
	private void place(int left, int top) {
		boolean right = left + size() / 2 > screenWidth() / 2;
		params.gravity = (right ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
		params.x = 0;
		params.y = Math.max(0, top);
	}

	private int left() {
		return (params.gravity & Gravity.RIGHT) == Gravity.RIGHT ? screenWidth() - size() - params.x : params.x;
	}

	private void drop() {
		place(params.x, params.y);
		activity.getWindowManager().updateViewLayout(iconView, params);
		FloatSettings.setFloatX(activity, (params.gravity & Gravity.RIGHT) == Gravity.RIGHT ? screenWidth() - size() : 0);
		FloatSettings.setFloatY(activity, params.y);
	}

	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		private float downX;
		private float downY;
		private int startLeft;
		private int startTop;
		private boolean dragging;

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			if (params == null || iconView == null) {
				return false;
			}
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = e.getRawX();
				downY = e.getRawY();
				startLeft = left();
				startTop = params.y;
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (e.getRawX() - downX);
				int dy = (int) (e.getRawY() - downY);
				int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
				if (!dragging && Math.abs(dx) < slop && Math.abs(dy) < slop) {
					return true;
				}
				if (!dragging) {
					dragging = true;
					closeMenu();
				}
				params.gravity = Gravity.LEFT | Gravity.TOP;
				params.x = startLeft + dx;
				params.y = Math.max(0, startTop + dy);
				activity.getWindowManager().updateViewLayout(iconView, params);
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					drop();
				} else if (menuView != null) {
					closeMenu();
				} else {
					openMenu(false);
					if (listener != null) {
						listener.onMenuButtonClick(1);
					}
				}
				return true;
			default:
				return false;
			}
		}
	};

	/** 展开菜单：前几项（rest为false），或“更多”之后的其余项。 */
	private void openMenu(boolean rest) {
		closeMenu();
		List<FloatMenuItem> shown = new ArrayList<FloatMenuItem>();
		if (items.size() <= MAX_VISIBLE) {
			shown.addAll(items);
		} else if (rest) {
			shown.addAll(items.subList(MAX_VISIBLE - 1, items.size()));
		} else {
			shown.addAll(items.subList(0, MAX_VISIBLE - 1));
			if (moreItem != null) {
				shown.add(moreItem);
			}
		}
		LinearLayout menu = new LinearLayout(activity);
		menu.setId(ViewIds.layoutFloatingMenu);
		menu.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(size() / 2f);
		menu.setBackgroundDrawable(bg);
		for (int i = 0; i < shown.size(); i++) {
			menu.addView(newItemView(shown.get(i), i));
		}
		WindowManager.LayoutParams p = newParams();
		p.gravity = params.gravity;
		p.x = params.x + size();
		p.y = params.y;
		activity.getWindowManager().addView(menu, p);
		menuView = menu;
		refreshDots();
	}

	private void closeMenu() {
		if (menuView != null) {
			removeView(menuView);
			menuView = null;
		}
	}

	private View newItemView(final FloatMenuItem m, int index) {
		int size = size();
		LinearLayout layout = new LinearLayout(activity);
		layout.setId(m.isMore ? ViewIds.moreMenuItem : ITEM_IDS[Math.min(index, ITEM_IDS.length - 1)]);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setTag(m);
		FrameLayout frame = new FrameLayout(activity);
		ImageView icon = new ImageView(activity);
		icon.setId(ViewIds.imageIconView);
		SuspendItem item = m.item instanceof SuspendItem ? (SuspendItem) m.item : null;
		if (item != null) {
			ResourceLoader.getInstance(activity).setImageResource(icon, item.getIconResId());
		} else if (m.isMore) {
			icon.setImageResource(R.drawable.float_menu_more);
		}
		frame.addView(icon, new FrameLayout.LayoutParams(size * 2 / 3, size * 2 / 3));
		frame.addView(newDot(ViewIds.redPointView), new FrameLayout.LayoutParams(size / 5, size / 5, Gravity.RIGHT | Gravity.TOP));
		layout.addView(frame);
		TextView label = new TextView(activity);
		label.setId(ViewIds.imageIconText);
		label.setText(m.desc != null ? m.desc : m.title);
		label.setTextColor(item != null && item.getHighlightColor() != 0 ? item.getHighlightColor() : Color.WHITE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		layout.addView(label);
		layout.setPadding(size / 6, size / 8, size / 6, size / 8);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m.isMore) {
					openMenu(true);
					if (listener != null) {
						listener.onMenuButtonClick(4);
					}
				} else {
					closeMenu();
					if (listener != null) {
						listener.onMenuItemClick(m);
					}
				}
			}
		});
		return layout;
	}

	private View newDot(int id) {
		View dot = new View(activity);
		dot.setId(id);
		GradientDrawable red = new GradientDrawable();
		red.setShape(GradientDrawable.OVAL);
		red.setColor(Color.RED);
		dot.setBackgroundDrawable(red);
		dot.setVisibility(View.GONE);
		return dot;
	}

	private boolean flag(String kind, String pkg) {
		return FloatSettings.getFlag(activity, "qlocal_float_" + kind + "_" + pkg + SuspendManager2.getInstance(activity).getUserId());
	}

	/** 福利一项的红点为个人中心的标记，直播一项为悟空提醒；“更多”为其余项之一有红点。 */
	private boolean hasDot(FloatMenuItem m) {
		if (m.isMore) {
			for (int i = MAX_VISIBLE - 1; i < items.size(); i++) {
				if (hasDot(items.get(i))) {
					return true;
				}
			}
			return false;
		}
		SuspendItem item = m.item instanceof SuspendItem ? (SuspendItem) m.item : null;
		if (item == null) {
			return false;
		}
		return "float_personal".equals(item.getIconUrl()) && flag("personal", item.getTitle())
				|| "float_live".equals(item.getIconUrl()) && flag("live", item.getTitle());
	}

	private boolean hasNews() {
		String pkg = tipPackage != null ? tipPackage : activity.getPackageName();
		if (!FloatSettings.isRedPointShown(activity, activity.getPackageName())) {
			return false;
		}
		for (String kind : NEWS) {
			if (flag(kind, pkg)) {
				return true;
			}
		}
		return false;
	}

	private void refreshDots() {
		if (activity == null) {
			return;
		}
		if (iconDot != null) {
			iconDot.setVisibility(hasNews() ? View.VISIBLE : View.GONE);
		}
		if (menuView != null) {
			for (int i = 0; i < menuView.getChildCount(); i++) {
				View child = menuView.getChildAt(i);
				child.findViewById(ViewIds.redPointView).setVisibility(hasDot((FloatMenuItem) child.getTag()) ? View.VISIBLE : View.GONE);
			}
		}
	}

	private void removeView(View view) {
		try {
			activity.getWindowManager().removeView(view);
		} catch (Exception e) {
			DebugLog.log(TAG, e);
		}
	}
}
