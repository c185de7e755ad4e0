package com.qihoo.gamecenter.sdk.suspend.floatguid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.suspend.settings.FloatSettings;
import com.qihoo.gamecenter.sdk.suspend.ui.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

/**
 * 2082：悬浮窗权限引导。显示意图带来的两段文字（key_contt1、key_contt2；g_uitype为1时是简单对话框，
 * 否则是步骤引导）；左键关闭，右键打开本应用的悬浮窗权限设置（MIUI，即有key_rom时，为MIUI的权限编辑）。
 * 关闭后引导记为已显示（FloatSettings.setGuidShowed），以后不再请求。
 */
public class FloatGuideLayer implements ActivityLauncher.LaunchCallback {

	private Activity activity;
	private Intent intent;

	@Override
	public void run(ActivityHost host, Intent intent) {
		this.activity = (Activity) host;
		this.intent = intent;
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ActivityControlHost) activity).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				initView();
			}

			@Override
			public void onBackPressedControl() {
				close();
			}
		});
	}

	private void initView() {
		LinearLayout dialog = new LinearLayout(activity);
		dialog.setId(intent.getIntExtra("g_uitype", 0) == 1 ? ViewIds.guidDialog : ViewIds.guidStepDialog);
		dialog.setOrientation(LinearLayout.VERTICAL);
		dialog.setGravity(Gravity.CENTER);
		dialog.setBackgroundColor(Color.WHITE);
		for (String key : new String[] { "key_contt1", "key_contt2" }) {
			TextView text = new TextView(activity);
			text.setText(intent.getStringExtra(key));
			dialog.addView(text);
		}
		LinearLayout buttons = new LinearLayout(activity);
		Button left = new Button(activity);
		left.setId(ViewIds.gLeftBtn);
		left.setText("取消");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		buttons.addView(left);
		Button right = new Button(activity);
		right.setId(ViewIds.gRightBtn);
		right.setText("去设置");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPermissionSettings();
				close();
			}
		});
		buttons.addView(right);
		dialog.addView(buttons);
		activity.setContentView(dialog);
	}

	private void openPermissionSettings() {
		String pkg = activity.getPackageName();
		Intent settings;
		if (!TextUtils.isEmpty(intent.getStringExtra("key_rom"))) {
			settings = new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", pkg);
		} else if (Build.VERSION.SDK_INT >= 23) {
			settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + pkg));
		} else {
			settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
		}
		try {
			activity.startActivity(settings);
		} catch (Exception e) {
			DebugLog.log("FloatGuideLayer", e);
			activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg)));
		}
	}

	private void close() {
		FloatSettings.setGuidShowed(activity, true);
		activity.finish();
	}
}
