package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;

import org.json.JSONObject;

/**
 * 排行榜里展开的用户资料：先显示昵称，再按qid取资料（515，UserInfoTask）显示性别与地区。
 */
public class UserInfoView extends LinearLayout {

	private final TextView info;
	private String qid;
	private String nick;
	private FriendListCallbacks.SelectionListener listener;

	public UserInfoView(Context context) {
		super(context);
		int pad = AppInfoUtils.dpToPx(context, 8);
		setPadding(pad, pad, pad, pad);
		info = new TextView(context);
		addView(info);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && qid != null) {
					listener.onUserSelected(qid, nick);
				}
			}
		});
	}

	public void bindUser(Intent intent, final String qid, String nick, FriendListCallbacks.SelectionListener listener) {
		this.listener = listener;
		if (qid == null || qid.equals(this.qid)) {
			return;
		}
		this.qid = qid;
		this.nick = nick;
		info.setTextOptimized(nick);
		new UserInfoTask(qid, "").run(getContext(), intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				JSONObject json = JsonUtils.parseJson(data);
				JSONObject user = json != null && json.optInt("errno", -1) == 0 ? json.optJSONObject("data") : null;
				if (user != null && qid.equals(UserInfoView.this.qid)) {
					info.setTextOptimized(UserInfoView.this.nick + "  性别：" + orUnknown(user.optString("sex"))
							+ "  地区：" + orUnknown(user.optString("area")));
				}
			}
		});
	}

	private static String orUnknown(String value) {
		return TextUtils.isEmpty(value) ? "未填写" : value;
	}

	public void reset() {
		qid = null;
		nick = null;
		info.setTextOptimized("");
	}
}
