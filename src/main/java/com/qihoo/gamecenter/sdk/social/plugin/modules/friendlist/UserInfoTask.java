package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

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
import com.qihoo.gamecenter.sdk.social.plugin.stat.AppParams;
import com.qihoo.gamecenter.sdk.social.plugin.stat.CallbackRunner;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 515：按qid取用户资料（排行榜的UserInfoView也用它）。
 */
public class UserInfoTask implements ActivityLauncher.Task {
	private static final String TAG = "Plugin.UserInfoTask";
	private static final String URL = "http://relation.gamebox.example/11/user/info?";
	private final String qid;
	private final String src;

	public UserInfoTask(String qid, String src) {
		this.qid = qid;
		this.src = src;
	}

	private String getUserInfo(Context context, Intent intent) {
		List<NameValue> param = new ArrayList<NameValue>();
		param.add(new NameValue("appid", AppParams.getAppKey(context, intent)));
		param.add(new NameValue("nonce", DbCloser.generateNonce()));
		if (!TextUtils.isEmpty(src)) {
			param.add(new NameValue("src", src));
		}
		List<NameValue> post = new ArrayList<NameValue>();
		post.add(new NameValue("qid", qid));
		post.add(new NameValue("access_token", AccountManager.getAccessToken()));
		post.add(new NameValue("sdkver", HttpParams2.getSdkVersion()));
		String desKey = DbCloser.generateDesKey();
		String url = DbCloser.buildUrl(URL, param, post, post, desKey);
		String result = ServerAgentWrap.fetchResultWithValue(context, url, desKey);
		SocialLog.logMessage(TAG, "qid = ", qid, " result = ", result);
		HttpResponse2 response = DbCloser.parseResponse(TAG, context, result, desKey, url);
		return response != null && response.json != null ? response.toJsonString() : null;
	}

	@Override
	public void run(final Context context, final Intent intent, final IDispatcherCallback callback) {
		if (TextUtils.isEmpty(qid)) {
			if (callback != null) {
				callback.onFinished(DbCloser.buildErrorJson(400, "sdk params invalid"));
			}
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return CallbackRunner.run(context, new CallbackRunner.ResultSupplier() {
					@Override
					public String get() {
						return getUserInfo(context, intent);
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
