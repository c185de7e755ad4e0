package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.plugin.invite.GetInviteAvailableList;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendItem;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendItemFactory;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListConstants;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListScreen;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.image.AbsImageAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 526：邀请好友。518的可邀请列表（通讯录联系人与推荐用户），每行头像、昵称与邀请按钮（517）；
 * 按昵称搜索（nick_lick），"更多"取下一页（start、count，count默认20）。
 */
public class InviteFriendLayer extends FriendListScreen {

	private InviteAdapter adapter;
	private EditText search;
	private Button more;
	private int count;
	private int next;
	private int inviteCount;

	@Override
	protected String getTitle() {
		return "邀请好友";
	}

	/** 列表里显示的项（529只显示通讯录联系人）。 */
	protected boolean accept(JSONObject unit) {
		return true;
	}

	@Override
	protected void onCreate() {
		count = parse(intent.getStringExtra("count"), 20);
		LinearLayout header = new LinearLayout(activity);
		search = new EditText(activity);
		search.setHint("搜索昵称");
		header.addView(search, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button go = new Button(activity);
		go.setText("搜索");
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(false);
			}
		});
		header.addView(go);
		body.addView(header, 0);
		ListView list = new ListView(activity);
		adapter = new InviteAdapter(list);
		list.setAdapter(adapter);
		list.setOnScrollListener(adapter);
		addFill(list);
		more = new Button(activity);
		more.setText("更多");
		more.setVisibility(View.GONE);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(true);
			}
		});
		body.addView(more);
		load(false);
	}

	private static int parse(String text, int defaultValue) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private void load(final boolean nextPage) {
		String nick = search.getText().toString().trim();
		Intent query = new Intent(intent).putExtra("start", String.valueOf(nextPage ? next : 0))
				.putExtra("count", String.valueOf(count)).putExtra("nick_lick", nick.length() > 0 ? "%" + nick + "%" : null);
		status.setText("正在加载...");
		more.setEnabled(false);
		GetInviteAvailableList.getInstance().run(activity, query, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				show(data, nextPage);
			}
		});
	}

	private void show(String data, boolean nextPage) {
		JSONObject json = JsonUtils.parseJson(data);
		JSONArray units = json != null && json.optInt("errno", -1) == 0 ? json.optJSONArray("data") : null;
		more.setEnabled(true);
		if (units == null) {
			status.setText("加载失败");
			return;
		}
		List items = new ArrayList();
		for (int i = 0; i < units.length(); i++) {
			if (accept(units.optJSONObject(i))) {
				items.add(FriendItemFactory.createFriendItem(units.optJSONObject(i)));
			}
		}
		if (nextPage) {
			adapter.addItems(items);
		} else {
			adapter.setItems(items);
		}
		next = (nextPage ? next : 0) + units.length();
		more.setVisibility(units.length() >= count ? View.VISIBLE : View.GONE);
		status.setText(adapter.getItems().isEmpty() ? "没有可以邀请的好友" : "");
		adapter.notifyDataSetChanged();
	}

	/** 517：有qid的按qid邀请，通讯录联系人按手机号md5发邀请短信（文案为界面intent的sms，没有时用默认文案）。 */
	private void invite(final FriendItem friend, final Button button) {
		Intent invite = new Intent().putExtra("function_code", 517).putExtra("is_in_sdk_call", true)
				.putExtra("app_key", intent.getStringExtra("app_key")).putExtra("qid", friend.qid)
				.putExtra("nick_name", AccountManager.getNickName()).putExtra("sms", intent.getStringExtra("sms"));
		if (TextUtils.isEmpty(friend.qid)) {
			invite.putExtra("phone", friend.phone);
		}
		button.setEnabled(false);
		Matrix.execute(activity, invite, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				JSONObject json = JsonUtils.parseJson(data);
				JSONObject result = json != null && json.optInt("errno", -1) == 0 ? json.optJSONObject("data") : null;
				if (result != null && result.optInt("status") == 1) {
					friend.invited = true;
					inviteCount++;
					button.setText("已邀请");
					return;
				}
				button.setEnabled(true);
				ToastUtil.showToast(activity, result != null ? result.optString("msg")
						: json != null ? json.optString("errmsg", "邀请失败") : "网络不给力，请稍后再试！");
			}
		});
	}

	@Override
	protected int getInviteCount() {
		return inviteCount;
	}

	@Override
	protected void onDestroy() {
		adapter.release(true);
	}

	private class InviteAdapter extends AbsImageAdapter {

		InviteAdapter(ListView list) {
			super(InviteFriendLayer.this.activity, list, 30);
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getLoaderKey() {
			return FriendListConstants.INVITE_LOADER_KEY;
		}

		@Override
		public View createView(Context context, int position) {
			return FriendItemFactory.ItemLayouts.createInviteItem(context);
		}

		@Override
		public void bindView(int position, View view, int subIndex) {
		}

		@Override
		public void bindBitmap(int position, View view, int subIndex, Bitmap bitmap, Object item) {
			final FriendItem friend = (FriendItem) item;
			if (bitmap != null) {
				((ImageView) view.findViewById(FriendItemFactory.ID_AVATAR)).setImageBitmap(bitmap);
			}
			((TextView) view.findViewById(FriendItemFactory.ID_NICK)).setTextOptimized(friend.nickname);
			final Button button = (Button) view.findViewById(FriendItemFactory.ID_INVITE);
			button.setText(friend.invited ? "已邀请" : "邀请");
			button.setEnabled(!friend.invited);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					invite(friend, button);
				}
			});
		}
	}
}
