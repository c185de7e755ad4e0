package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.task.TaskResultCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.support.adapter.StringListAdapter;
import com.qihoo.gamecenter.sdk.support.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 2072：赛事公告列表。从bulletin_url取 {"error_code":0,"bulletins":[{id,title,url}]}，点一条打开2073；
 * 关闭时公告看完（BulletinManager.dismiss）。
 */
public class CompetitionBulletinLayer implements ActivityLauncher.LaunchCallback {

	protected Activity activity;
	protected LinearLayout body;
	protected TextView statusView;
	private String url;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		url = intent.getStringExtra("bulletin_url");
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenUtils.setOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
		((ActivityControlHost) activity).setActivityControl(new BulletinControl(host));
	}

	protected String getTitle() {
		return "赛事公告";
	}

	/** 服务器的回复到了：列出公告。 */
	protected void onLoaded(JSONObject data) {
		JSONArray list = data.optJSONArray("bulletins");
		final List<String> titles = new ArrayList<String>();
		final List<String> urls = new ArrayList<String>();
		for (int i = 0; list != null && i < list.length(); i++) {
			titles.add(list.optJSONObject(i).optString("title"));
			urls.add(list.optJSONObject(i).optString("url"));
		}
		statusView.setText(titles.isEmpty() ? "暂无公告" : "");
		ListView listView = new ListView(activity);
		listView.setAdapter(new StringListAdapter(activity, titles));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BulletinUtils.handleBulletin(activity, urls.get(position));
			}
		});
		body.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	private void initView() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		ScreenUtils.addTitleBar(activity, root, getTitle(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		}).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		int pad = AppInfoUtils.dpToPx(activity, 12);
		body = new LinearLayout(activity);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(pad, pad, pad, pad);
		statusView = new TextView(activity);
		statusView.setText("正在加载...");
		body.addView(statusView);
		root.addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		activity.setContentView(root);
		BulletinUtils.load(activity, url, new TaskResultCallback() {
			@Override
			public void onResult(String result, Context ctx) {
				super.onResult(result, ctx);
				JSONObject data = getJsonResult();
				if (data != null && data.optInt("error_code", -1) == 0) {
					onLoaded(data);
				} else {
					statusView.setText("加载失败");
				}
			}
		});
	}

	private void close() {
		BulletinManager.getInstance().dismiss();
		((ActivityControlHost) activity).execCallback("{\"errno\":0,\"errmsg\":\"closed\"}");
		activity.finish();
	}

	private class BulletinControl extends BaseActivityControl {

		public BulletinControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			initView();
		}

		@Override
		public void onBackPressedControl() {
			close();
		}
	}
}
