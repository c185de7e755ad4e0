package com.qihoo.gamecenter.sdk.social.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

/**
 * 531：询问用户的对话框界面。标题、内容与按钮文字来自intent的title、content、button
 * （show_cancel为false时没有取消按钮）；按了按钮回调"true"，取消或返回回调"false"。
 */
public class SocialModuleLayer implements ActivityLauncher.LaunchCallback {

	private Activity activity;

	@Override
	public void run(ActivityHost host, final Intent intent) {
		activity = (Activity) host;
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ActivityControlHost) host).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				createView(intent);
			}

			@Override
			public void onBackPressedControl() {
				answer(false);
			}
		});
	}

	private void createView(Intent intent) {
		int pad = AppInfoUtils.dpToPx(activity, 16);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(activity);
		title.setText(intent.getStringExtra("title"));
		title.setTextSize(18);
		root.addView(title);
		TextView content = new TextView(activity);
		content.setText(intent.getStringExtra("content"));
		content.setPadding(0, pad, 0, pad);
		root.addView(content);
		LinearLayout buttons = new LinearLayout(activity);
		buttons.setGravity(Gravity.RIGHT);
		if (intent.getBooleanExtra("show_cancel", true)) {
			buttons.addView(button("取消", false));
		}
		String text = intent.getStringExtra("button");
		buttons.addView(button(TextUtils.isEmpty(text) ? "确定" : text, true));
		root.addView(buttons);
		activity.setContentView(root);
	}

	private Button button(String text, final boolean confirm) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(confirm);
			}
		});
		return button;
	}

	private void answer(boolean confirm) {
		((ActivityControlHost) activity).execCallback(String.valueOf(confirm));
		activity.finish();
	}
}
