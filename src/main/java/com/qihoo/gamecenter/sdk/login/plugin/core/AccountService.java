package com.qihoo.gamecenter.sdk.login.plugin.core;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;

import org.json.JSONObject;

/**
 * 本机的帐号服务：之前登录保存的帐号（LoginPrefs的当前用户，加密保存）及其Q/T。
 * 每个帐号是一个JSON串 {"account","qid","q","t"}。
 */
public class AccountService {

	private final Context context;

	public AccountService(Context context) {
		this.context = context.getApplicationContext();
	}

	public String[] queryUsers() {
		String user = LoginPrefs.getCurrentUser(context);
		return TextUtils.isEmpty(user) ? new String[0] : new String[] { user };
	}

	public void saveUser(String account, String qid, String q, String t) {
		try {
			JSONObject user = new JSONObject().put("account", account).put("qid", qid).put("q", q).put("t", t);
			LoginPrefs.saveCurrentUser(context, user.toString());
		} catch (Exception e) {
			LoginLog.logWarnWithError("AccountService", "save user error", e);
		}
	}
}
