package com.zentero.framework.ui;

import android.view.View;

/**
 * 点击监听：忽略过快的重复点击，再交给onViewClick处理。
 */
public abstract class ViewClickListener implements View.OnClickListener {

	private static final long MIN_INTERVAL = 500L;
	private long lastClickTime;

	@Override
	public final void onClick(View v) {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < MIN_INTERVAL) {
			return;
		}
		lastClickTime = now;
		onViewClick(v);
	}

	public abstract void onViewClick(View v);
}
