package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;

/**
 * 屏幕方向（支持模块的名字，同HttpParams2.setScreenOrientation），以及SDK界面的标题栏。
 */
public class ScreenUtils {

	public static void setOrientation(boolean landscape, Activity activity) {
		HttpParams2.setScreenOrientation(landscape, activity);
	}

	/** 在root顶部加标题栏："关闭"与标题；返回标题的TextView。 */
	public static TextView addTitleBar(Activity activity, LinearLayout root, String text, View.OnClickListener onClose) {
		LinearLayout titleBar = new LinearLayout(activity);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(Color.rgb(240, 240, 240));
		TextView close = new TextView(activity);
		close.setText("关闭");
		close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		int pad = AppInfoUtils.dpToPx(activity, 12);
		close.setPadding(pad, 0, pad, 0);
		close.setOnClickListener(onClose);
		titleBar.addView(close);
		TextView title = new TextView(activity);
		title.setText(text);
		titleBar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		root.addView(titleBar, LayoutParams.MATCH_PARENT, AppInfoUtils.dpToPx(activity, 40));
		return title;
	}
}
