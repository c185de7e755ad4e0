package com.qihoo.gamecenter.sdk.demos.utils;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 360用户信息（user/me）。
 */
public class QihooUserInfo {

	private String id;
	private String name;
	private String avatar;
	private String sex;
	private String area;

	public static QihooUserInfo parseUserInfo(JSONObject json) {
		if (json == null) {
			return null;
		}
		QihooUserInfo info = new QihooUserInfo();
		info.id = json.optString("id");
		info.name = json.optString("name");
		info.avatar = json.optString("avatar");
		info.sex = json.optString("sex");
		info.area = json.optString("area");
		return info;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}
}
