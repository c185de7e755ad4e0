package com.qihoo.gamecenter.sdk.support.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.support.adapter.StringListAdapter;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageHelper;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.BaseHttpTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MarkReadTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageListTask;
import com.qihoo.gamecenter.sdk.support.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 2057：登录用户的系统消息，新的在前（MessageListTask按last_id向旧翻页，dir=1），"加载更多"取下一页；
 * 点一条显示正文，未读的用MarkReadTask标为已读。关闭时重新打开新消息提醒。
 */
public class SystemMessageLayer implements ActivityLauncher.LaunchCallback {

	private static final String UNREAD = "[未读] ";

	private Activity activity;
	private String qid;
	private final List<SystemMessage> messages = new ArrayList<SystemMessage>();
	private final List<String> lines = new ArrayList<String>();
	private StringListAdapter adapter;
	private TextView moreView;
	private String lastId;
	private boolean loading;
	private boolean answered;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		qid = AccountManager.getQid();
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenUtils.setOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
		((ActivityControlHost) activity).setActivityControl(new MessageControl(host));
	}

	private void initView() {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		ScreenUtils.addTitleBar(activity, root, "系统消息", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		}).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

		int pad = AppInfoUtils.dpToPx(activity, 12);
		ListView listView = new ListView(activity);
		moreView = new TextView(activity);
		moreView.setGravity(Gravity.CENTER);
		moreView.setPadding(pad, pad, pad, pad);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		listView.addFooterView(moreView, null, false);
		adapter = new StringListAdapter(activity, lines);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(messages.get(position));
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		activity.setContentView(root);
		load();
	}

	private void load() {
		if (loading) {
			return;
		}
		loading = true;
		moreView.setText("正在加载...");
		new MessageListTask(activity, new BaseHttpTask.Callback() {
			@Override
			public void onResult(int errorCode, String errorMsg, Object res) {
				loading = false;
				if (!(res instanceof MessageListTask.MessageListResult) || errorCode != 0) {
					moreView.setText("加载失败，点击重试");
					return;
				}
				MessageListTask.MessageListResult result = (MessageListTask.MessageListResult) res;
				for (Object item : result.getMessages()) {
					messages.add((SystemMessage) item);
					lines.add(line((SystemMessage) item));
				}
				if (result.getLastMessageId() != null) {
					lastId = result.getLastMessageId();
				}
				adapter.notifyDataSetChanged();
				moreView.setText(result.hasMore() ? "加载更多" : (messages.isEmpty() ? "暂无消息" : "没有更多了"));
				moreView.setEnabled(result.hasMore());
			}
		}).execute(new String[] { qid, lastId, "1" });
	}

	private static String line(SystemMessage msg) {
		return (msg.isRead ? "" : UNREAD) + msg.title + "  " + msg.time;
	}

	private void open(final SystemMessage msg) {
		new AlertDialog.Builder(activity).setTitle(msg.title).setMessage(msg.content)
				.setPositiveButton("确定", null).show();
		if (msg.isRead) {
			return;
		}
		new MarkReadTask(activity, new BaseHttpTask.Callback() {
			@Override
			public void onResult(int errorCode, String errorMsg, Object res) {
				if (errorCode == 0 && res instanceof MarkReadTask.MarkReadResult
						&& ((MarkReadTask.MarkReadResult) res).getErrorCode() == 0) {
					msg.isRead = true;
					lines.set(messages.indexOf(msg), line(msg));
					adapter.notifyDataSetChanged();
				}
			}
		}).execute(new String[] { qid, msg.id });
	}

	private void close() {
		SystemMessageHelper.getInstance(activity).setNotifyEnabled(true);
		if (!answered) {
			answered = true;
			((ActivityControlHost) activity).execCallback("{\"errno\":0,\"errmsg\":\"closed\"}");
		}
		activity.finish();
	}

	private class MessageControl extends BaseActivityControl {

		public MessageControl(ActivityHost host) {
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
