package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的提示：转圈与一行提示文字。
 */
public class ProgressView extends LinearLayout {

	private final TextView tips;

	public ProgressView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tips = new TextView(context);
		tips.setTextColor(Color.WHITE);
		addView(tips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setVisibility(View.GONE);
	}

	public void setViewTips(String text) {
		tips.setText(text);
	}

	public void showProgress() {
		setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		setVisibility(View.GONE);
	}

	public void showLoading(String text) {
		setViewTips(text);
		showProgress();
	}
}
