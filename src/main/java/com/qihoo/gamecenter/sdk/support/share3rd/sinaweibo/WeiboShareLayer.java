package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.support.utils.ScreenUtils;

/**
 * 2071：编辑要发的微博（weibo_content，附图weibo_content_pic），"发送"经519发出并回答它的结果；
 * 取消或内容为空时回答空串（取消）。
 */
public class WeiboShareLayer implements ActivityLauncher.LaunchCallback {

	private Activity activity;
	private Intent intent;
	private boolean answered;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		this.intent = intent;
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenUtils.setOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
		((ActivityControlHost) activity).setActivityControl(new WeiboControl(host));
	}

	private void initView() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		int pad = AppInfoUtils.dpToPx(activity, 12);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(activity);
		title.setText("分享到新浪微博");
		root.addView(title);
		final EditText content = new EditText(activity);
		content.setText(intent.getStringExtra("weibo_content"));
		root.addView(content, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		String picture = intent.getStringExtra("weibo_content_pic");
		if (!TextUtils.isEmpty(picture)) {
			TextView pictureView = new TextView(activity);
			pictureView.setText("附图：" + picture);
			root.addView(pictureView);
		}
		LinearLayout buttons = new LinearLayout(activity);
		Button cancel = new Button(activity);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer("");
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		final Button send = new Button(activity);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send.setEnabled(false);
				send.setText("发送中...");
				Intent post = new Intent(intent).putExtra("weibo_content", content.getText().toString());
				new WeiboShareClient(activity).run(activity, post, new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						answer(data);
					}
				});
			}
		});
		buttons.addView(send, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		activity.setContentView(root);
	}

	private void answer(String data) {
		if (!answered) {
			answered = true;
			((ActivityControlHost) activity).execCallback(data);
		}
		activity.finish();
	}

	private class WeiboControl extends BaseActivityControl {

		public WeiboControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			initView();
		}

		@Override
		public void onBackPressedControl() {
			answer("");
		}
	}
}
