package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2.NameValue;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResponse2;
import com.qihoo.gamecenter.sdk.social.plugin.cache.InnerUserCacheMgr;
import com.qihoo.gamecenter.sdk.social.plugin.stat.AppParams;
import com.qihoo.gamecenter.sdk.social.plugin.stat.CallbackRunner;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 514：当前用户的游戏好友。列表与其lasttime按qid缓存（InnerUserCacheMgr），
 * 只在服务器说自lasttime以来有变化时更新；离线或请求失败时用缓存回答。
 */
public class SocialContextTask implements ActivityLauncher.Task {
	private static final String TAG = "Plugin.SocialContextTask";
	private static final String URL = "http://relation.service.example/11/friend/getgamefriend?";
	private Context context;

	public SocialContextTask(Context context) {
		this.context = context;
	}

	private String getGameFriends(Intent intent) {
		String qid = AccountManager.getQid();
		if (TextUtils.isEmpty(qid)) {
			return DbCloser.buildErrorJson(4001, "sdk user is not login");
		}
		String cached = InnerUserCacheMgr.getGameFriendListCacheData(context, qid);
		if (AccountManager.isOfflineMode()) {
			return answer(cached);
		}
		String lastTime = cached == null ? "0" : InnerUserCacheMgr.getGameFriendListLastTime(context, qid);
		List<NameValue> param = new ArrayList<NameValue>();
		param.add(new NameValue("appid", AppParams.getAppKey(context, intent)));
		param.add(new NameValue("nonce", DbCloser.generateNonce()));
		List<NameValue> post = new ArrayList<NameValue>();
		post.add(new NameValue("lasttime", lastTime));
		post.add(new NameValue("access_token", AccountManager.getAccessToken()));
		post.add(new NameValue("sdkver", HttpParams2.getSdkVersion()));
		String desKey = DbCloser.generateDesKey();
		String url = DbCloser.buildUrl(URL, param, post, post, desKey);
		String result = ServerAgentWrap.fetchResultWithValue(context, url, desKey);
		SocialLog.logMessage(TAG, "lasttime = ", lastTime, " result = ", result);
		HttpResponse2 response = DbCloser.parseResponse(TAG, context, result, desKey, url);
		if (response == null || response.json == null) {
			return cached != null ? answer(cached) : null;
		}
		if (response.json.optInt("errno", -1) != 0) {
			return response.toJsonString();
		}
		JSONObject data = response.json.optJSONObject("data");
		if (data != null && data.optInt("changed", 0) == 1) {
			JSONArray friends = data.optJSONArray("friends");
			cached = friends != null ? friends.toString() : "[]";
			InnerUserCacheMgr.setGameFriendListCacheData(context, qid, cached);
			InnerUserCacheMgr.setGameFriendListLastTime(context, qid, data.optString("lasttime", "0"));
		}
		return answer(cached);
	}

	private static String answer(String friends) {
		if (TextUtils.isEmpty(friends)) {
			return DbCloser.buildErrorJson(0, "no data found");
		}
		try {
			JSONObject data = new JSONObject();
			data.put("friends", new JSONArray(friends));
			JSONObject json = new JSONObject();
			json.put("errno", 0);
			json.put("errmsg", "");
			json.put("data", data);
			return json.toString();
		} catch (Exception e) {
			SocialLog.logDebugError(TAG, "", e);
			return null;
		}
	}

	@Override
	public void run(Context ctx, final Intent intent, final IDispatcherCallback callback) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return CallbackRunner.run(context, new CallbackRunner.ResultSupplier() {
					@Override
					public String get() {
						return getGameFriends(intent);
					}
				});
			}

			@Override
			protected void onPostExecute(String result) {
				if (callback != null) {
					callback.onFinished(TextUtils.isEmpty(result)
							? DbCloser.buildErrorJson(400, "http request exception") : result);
				}
			}
		}.execute();
	}
}
