package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.support.utils.ScreenUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;

/**
 * 好友界面（526、527、529）的共同部分：ContainerActivity里的标题栏（关闭）、状态文字与内容；
 * 返回或关闭时回调邀请数 {"errno":0,"errmsg":"closed","invite_count":n} 并结束。
 */
public abstract class FriendListScreen implements ActivityLauncher.LaunchCallback {

	protected Activity activity;
	protected Intent intent;
	protected LinearLayout body;
	protected TextView status;

	@Override
	public void run(ActivityHost host, Intent intent) {
		this.activity = (Activity) host;
		this.intent = intent;
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		HttpParams2.setScreenOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
		((ActivityControlHost) host).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				createView();
			}

			@Override
			public void onBackPressedControl() {
				close();
			}

			@Override
			public void onDestroyControl() {
				onDestroy();
				super.onDestroyControl();
			}
		});
	}

	protected abstract String getTitle();

	/** 建立body里的内容并开始加载。 */
	protected abstract void onCreate();

	protected abstract int getInviteCount();

	protected void onDestroy() {
	}

	private void createView() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		ScreenUtils.addTitleBar(activity, root, getTitle(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		int pad = AppInfoUtils.dpToPx(activity, 12);
		body = new LinearLayout(activity);
		body.setOrientation(LinearLayout.VERTICAL);
		status = new TextView(activity);
		status.setText("正在加载...");
		status.setPadding(pad, pad, pad, pad);
		body.addView(status);
		root.addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		activity.setContentView(root);
		onCreate();
	}

	/** 占满剩下高度的内容（列表）。 */
	protected void addFill(View view) {
		body.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected void close() {
		((ActivityControlHost) activity).execCallback("{\"errno\":0,\"errmsg\":\"closed\",\"invite_count\":"
				+ getInviteCount() + "}");
		activity.finish();
	}
}
