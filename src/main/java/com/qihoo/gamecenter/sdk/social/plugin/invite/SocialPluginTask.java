package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.social.plugin.stat.AppParams;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import org.json.JSONObject;

/**
 * 2084：社交插件的状态：版本与是否有登录用户，JSON交给回调。
 */
public class SocialPluginTask implements ActivityLauncher.Task {
	private Context context;

	public SocialPluginTask(Context context) {
		this.context = context;
	}

	@Override
	public void run(Context ctx, Intent intent, IDispatcherCallback callback) {
		String result;
		try {
			JSONObject data = new JSONObject();
			data.put("version", DbCloser.getSdkVersion());
			data.put("insdk_version", AppParams.getInsdkVersion(intent));
			data.put("login", !TextUtils.isEmpty(AccountManager.getQid()));
			JSONObject json = new JSONObject();
			json.put("errno", 0);
			json.put("errmsg", "");
			json.put("data", data);
			result = json.toString();
		} catch (Exception e) {
			SocialLog.logDebugError("Plugin.SocialPluginTask", "", e);
			result = DbCloser.buildErrorJson(400, "sdk params invalid");
		}
		if (callback != null) {
			callback.onFinished(result);
		}
	}
}
