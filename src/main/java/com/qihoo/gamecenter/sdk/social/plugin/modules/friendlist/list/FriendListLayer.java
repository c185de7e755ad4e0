package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.list;

import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.invite.RankFriendListTask;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendItemFactory;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListScreen;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank.GlobalFriendRankAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 527：游戏好友排行。数据来自522（RankFriendListTask，用界面的intent：topnid、orderby、start、count），
 * 由GlobalFriendRankAdapter显示，自己的一行展开资料；关闭时回调发出的邀请数。
 */
public class FriendListLayer extends FriendListScreen {

	private GlobalFriendRankAdapter adapter;

	@Override
	protected String getTitle() {
		return "好友排行";
	}

	@Override
	protected void onCreate() {
		ListView list = new ListView(activity);
		adapter = new GlobalFriendRankAdapter(activity, list, 30, intent);
		list.setAdapter(adapter);
		list.setOnScrollListener(adapter);
		addFill(list);
		if (!intent.hasExtra("start")) {
			intent.putExtra("start", "0");
		}
		if (!intent.hasExtra("count")) {
			intent.putExtra("count", "20");
		}
		new RankFriendListTask(activity).run(activity, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				show(data);
			}
		});
	}

	private void show(String data) {
		JSONObject json = JsonUtils.parseJson(data);
		JSONObject rank = json != null && json.optInt("errno", -1) == 0 ? json.optJSONObject("data") : null;
		JSONArray all = rank != null ? rank.optJSONArray("all") : null;
		if (all == null) {
			status.setText("加载失败");
			return;
		}
		List items = new ArrayList();
		for (int i = 0; i < all.length(); i++) {
			items.add(FriendItemFactory.createRankItem(all.optJSONObject(i)));
		}
		status.setText(items.isEmpty() ? "还没有好友的成绩" : "");
		JSONObject self = rank.optJSONObject("self");
		adapter.setItems(items);
		adapter.setHighlightQid(self != null ? self.optString("id") : null);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getInviteCount() {
		// GlobalFriendRankAdapter.cancelLoadTask() 返回的是邀请数
		return adapter.cancelLoadTask();
	}

	@Override
	protected void onDestroy() {
		adapter.release(true);
	}
}
