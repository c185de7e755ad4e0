package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

/**
 * 登录中的等待提示：居中的转圈与文字，显示时挡住下面的界面。
 */
public class ManualLoginProgress extends LinearLayout {

	private final TextView tipText;

	public ManualLoginProgress(Activity activity, Object unused) {
		super(activity);
		setGravity(Gravity.CENTER);
		setClickable(true);
		ProgressBar progressBar = new ProgressBar(activity);
		addView(progressBar, new LayoutParams(AppInfoUtils.dpToPx(activity, 30), AppInfoUtils.dpToPx(activity, 30)));
		tipText = new TextView(activity);
		tipText.setTextColor(Color.DKGRAY);
		tipText.setPadding(AppInfoUtils.dpToPx(activity, 8), 0, 0, 0);
		addView(tipText);
		setVisibility(View.GONE);
	}

	public void show(String tip) {
		tipText.setText(tip);
		setVisibility(View.VISIBLE);
	}

	public void showProgress(String tip) {
		show(tip);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void hideProgress() {
		hide();
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}
}
