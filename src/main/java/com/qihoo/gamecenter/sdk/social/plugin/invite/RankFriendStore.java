package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.social.plugin.contacts.ContactsDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已知的好友（排行榜好友、通讯录新加入的用户）：{"data":[...]} 中各行的qid、手机号md5与微博id，
 * 从该应用的邀请列表（联系人库的contacts表）中去掉。
 */
public class RankFriendStore {

	public static void save(Context context, String json, String appKey) throws Exception {
		JSONArray rows = new JSONObject(json).optJSONArray("data");
		List<String> qids = new ArrayList<String>();
		List<String> phones = new ArrayList<String>();
		List<String> weiboids = new ArrayList<String>();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row == null) {
				continue;
			}
			add(qids, row.optString("qid", row.optString("id", "")));
			add(phones, row.optString("phone", ""));
			add(weiboids, row.optString("uid", ""));
		}
		ContactsDatabase.getInstance(context).clearFriendsByQids(qids, phones, weiboids, appKey);
	}

	private static void add(List<String> list, String value) {
		if (!TextUtils.isEmpty(value)) {
			list.add(value);
		}
	}
}
