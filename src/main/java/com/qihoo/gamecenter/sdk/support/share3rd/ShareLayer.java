package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.AccessStatus;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.ShareLogic;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.ShareResult;
import com.qihoo.gamecenter.sdk.support.utils.ScreenUtils;

/**
 * 2069：分享面板。每个可用的渠道一个按钮，选中后经ShareLogic分享（内容同ShareTask的extras），
 * 回答ShareResult的JSON；取消回答code -1。
 */
public class ShareLayer implements ActivityLauncher.LaunchCallback {

	private static final String[] LABELS = { "微信朋友圈", "微信好友", "新浪微博", "短信", "复制链接" };

	private Activity activity;
	private Intent intent;
	private ShareLogic logic;
	private boolean sharing;
	private boolean answered;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		this.intent = intent;
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenUtils.setOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
		((ActivityControlHost) activity).setActivityControl(new ShareControl(host));
	}

	private void initView() {
		logic = new ShareLogic();
		AccessStatus access = logic.checkAccess(activity);
		if (access.denied) {
			answer(ShareResult.create(-1, access.message, access.message));
			return;
		}
		ShareTask.prepare(logic, activity, intent);
		FrameLayout root = new FrameLayout(activity);
		root.setBackgroundColor(0x80000000);
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		int pad = AppInfoUtils.dpToPx(activity, 12);
		panel.setPadding(pad, pad, pad, pad);
		root.addView(panel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		TextView title = new TextView(activity);
		title.setText("分享到");
		panel.addView(title);
		for (int i = 0; i < ShareTask.CHANNELS.length; i++) {
			final String channel = ShareTask.CHANNELS[i];
			if (ShareTask.available(logic, activity, channel)) {
				addButton(panel, LABELS[i], new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share(channel);
					}
				});
			}
		}
		addButton(panel, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(ShareResult.create(-1, "user canceled", ""));
			}
		});
		activity.setContentView(root);
	}

	private void addButton(LinearLayout panel, String label, View.OnClickListener listener) {
		Button button = new Button(activity);
		button.setText(label);
		button.setOnClickListener(listener);
		panel.addView(button, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	private void share(String channel) {
		if (sharing || answered) {
			return;
		}
		logic.reportEvent("360sdk_social_share_click", channel, null, null);
		sharing = ShareTask.share(logic, activity, channel, new ShareLogic.ShareCallback() {
			@Override
			public void onResult(ShareResult result) {
				answer(result);
			}
		});
	}

	private void answer(ShareResult result) {
		if (answered) {
			return;
		}
		answered = true;
		if (!TextUtils.isEmpty(result.msg)) {
			ToastUtil.showToast(activity, result.msg);
		}
		((ActivityControlHost) activity).execCallback(result.toJson());
		activity.finish();
	}

	private class ShareControl extends BaseActivityControl {

		public ShareControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			initView();
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
			// back from WeChat without its answer: give up after a while
			if (sharing && !answered) {
				logic.scheduleTimeout(activity);
			}
		}

		@Override
		public void onBackPressedControl() {
			answer(ShareResult.create(-1, "user canceled", ""));
		}
	}
}
