package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.suspend.ui.ViewIds;

/**
 * 2087：悬浮窗设置。FloatSettings保存的三个开关：显示红包、自动加速、自动登录（AutoLoginSilentTask读的键）。
 */
public class SettingLayer implements ActivityLauncher.LaunchCallback {

	private static final String[] NAMES = { "显示红包", "自动加速", "自动登录" };

	private Activity activity;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ActivityControlHost) activity).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				initView();
			}
		});
	}

	private void initView() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setId(ViewIds.settingLayout);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		TextView close = new TextView(activity);
		close.setId(ViewIds.closeSettingView);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		layout.addView(close);
		boolean[] values = { FloatSettings.isShowHongbao(activity), FloatSettings.isAutoJiasu(activity), FloatSettings.isAutoLogin(activity) };
		for (int i = 0; i < NAMES.length; i++) {
			final int which = i;
			CheckBox item = new CheckBox(activity);
			item.setId(ViewIds.settingItemText);
			item.setSaveEnabled(false);
			item.setText(NAMES[i]);
			item.setChecked(values[i]);
			item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					if (which == 0) {
						FloatSettings.setShowHongbao(activity, checked);
					} else if (which == 1) {
						FloatSettings.setAutoJiasu(activity, checked);
					} else {
						FloatSettings.setAutoLoginEnabled(activity, checked);
					}
				}
			});
			layout.addView(item);
		}
		activity.setContentView(layout);
	}
}
