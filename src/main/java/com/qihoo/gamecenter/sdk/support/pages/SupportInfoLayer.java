package com.qihoo.gamecenter.sdk.support.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.ScreenUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 2050：退出游戏的对话框。显示SupportConfig取到的退出文字、公告、客服信息和图片（未取到时用默认文字），
 * "继续游戏"回答which 0，"退出游戏"回答which 2；点图片打开2049显示退出活动的网页。
 */
public class SupportInfoLayer implements ActivityLauncher.LaunchCallback {

	private static final String DEFAULT_TEXT = "确定要退出游戏吗？";
	private static final String STAY = "继续游戏";
	private static final String QUIT = "退出游戏";

	private Activity activity;
	private Intent intent;
	private boolean answered;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		this.intent = intent;
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenUtils.setOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
		((ActivityControlHost) activity).setActivityControl(new InfoControl(host));
	}

	private int dp(float value) {
		return AppInfoUtils.dpToPx(activity, value);
	}

	private void initView() {
		FrameLayout root = new FrameLayout(activity);
		root.setBackgroundColor(0x80000000);
		LinearLayout dialog = new LinearLayout(activity);
		dialog.setOrientation(LinearLayout.VERTICAL);
		dialog.setBackgroundColor(Color.WHITE);
		dialog.setPadding(dp(16), dp(16), dp(16), dp(12));
		root.addView(dialog, new FrameLayout.LayoutParams(dp(300), LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		boolean loaded = SupportConfig.getLoaded();
		String picturePath = SupportConfig.getCachePath();
		if (loaded && !TextUtils.isEmpty(picturePath) && new File(picturePath).exists()) {
			ImageView picture = new ImageView(activity);
			picture.setImageBitmap(BitmapFactory.decodeFile(picturePath));
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openQuitUrl();
				}
			});
			dialog.addView(picture, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(120)));
		}
		String text = loaded ? SupportConfig.getQuitText() : null;
		addText(dialog, TextUtils.isEmpty(text) ? DEFAULT_TEXT : text, 16, 0xff333333);
		String[] notices = loaded ? SupportConfig.getQuitTags() : null;
		if (notices != null) {
			for (String notice : notices) {
				if (!TextUtils.isEmpty(notice)) {
					addText(dialog, "· " + notice, 13, 0xff666666);
				}
			}
		}
		String service = SupportConfig.getQuitMessage();
		if (!TextUtils.isEmpty(service)) {
			addText(dialog, service, 12, 0xff999999);
		}

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setPadding(0, dp(12), 0, 0);
		addButton(buttons, STAY, 0);
		addButton(buttons, QUIT, 2);
		dialog.addView(buttons);
		activity.setContentView(root);
		// 下次打开时显示下一条
		SupportConfig.saveQuitState(activity);
	}

	private void addText(LinearLayout parent, String text, float size, int color) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		view.setPadding(0, dp(6), 0, 0);
		parent.addView(view);
	}

	private void addButton(LinearLayout parent, final String label, final int which) {
		Button button = new Button(activity);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(which, label);
			}
		});
		parent.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	private void answer(int which, String label) {
		if (answered) {
			return;
		}
		answered = true;
		try {
			JSONObject json = new JSONObject();
			json.put("which", which);
			json.put("label", label);
			((ActivityControlHost) activity).execCallback(json.toString());
		} catch (Exception e) {
			Logger.error("SupportInfoLayer", "answer error", e);
		}
		activity.finish();
	}

	private void openQuitUrl() {
		String url = SupportConfig.getQuitUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent web = new Intent();
		web.putExtra("function_code", 2049);
		web.putExtra("url", url);
		web.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true));
		web.putExtra("is_in_sdk_call", true);
		Matrix.invokeActivity(activity, web, null);
	}

	private class InfoControl extends BaseActivityControl {

		public InfoControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			initView();
		}

		@Override
		public void onBackPressedControl() {
			answer(0, STAY);
		}
	}
}
