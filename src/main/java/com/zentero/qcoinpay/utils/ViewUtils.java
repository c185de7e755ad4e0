package com.zentero.qcoinpay.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 360币页面的界面工具：id、尺寸、输入法、滚动。
 */
public class ViewUtils {

	private static final AtomicInteger nextId = new AtomicInteger(0x00f00001);

	/** 生成不与aapt资源id冲突的view id */
	public static int generateViewId() {
		return nextId.getAndIncrement();
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dip) {
		return dip2px(context, dip);
	}

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus != null && imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static Configuration getConfiguration(Activity activity) {
		return activity.getResources().getConfiguration();
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : dip2px(context, 25);
	}

	/** 在duration毫秒内把scrollView滚动到y */
	public static void smoothScrollTo(Activity activity, ScrollView scrollView, int y, int duration) {
		ObjectAnimator.ofInt(scrollView, "scrollY", y).setDuration(duration).start();
	}
}
