package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 519：以登录用户的身份把weibo_content（和weibo_content_pic图片地址）发到新浪微博，回答服务器的
 * {"errno":0,"data":{"status","statusmsg"}}。内容为空时回答空串（取消）；未登录时无法绑定微博帐号，getStatus()为1。
 */
public class WeiboShareClient implements ActivityLauncher.Task {

	private static final String URL = "http://api.service.example/9/share/weibo";
	private final Context context;
	private int status;

	public WeiboShareClient(Context context) {
		this.context = context;
	}

	/** 1：微博帐号无法绑定（没有登录的帐号）。 */
	public int getStatus() {
		return status;
	}

	public void execute(Context ctx, Intent intent, IDispatcherCallback callback) {
		run(ctx, intent, callback);
	}

	@Override
	public void run(Context ctx, Intent intent, final IDispatcherCallback callback) {
		final String content = intent.getStringExtra("weibo_content");
		final String picture = intent.getStringExtra("weibo_content_pic");
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			callback.onFinished("");
			return;
		}
		final String token = AccountManager.getAccessToken();
		if (TextUtils.isEmpty(token)) {
			status = 1;
			callback.onFinished(String.format(ErrorMessages.ERROR_FORMAT, "尚未登录"));
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				ArrayList<HttpParams2.NameValue> form = new ArrayList<HttpParams2.NameValue>();
				form.add(new HttpParams2.NameValue("appid", AppInfoUtils.getAppId(context)));
				form.add(new HttpParams2.NameValue("qid", AccountManager.getQid()));
				form.add(new HttpParams2.NameValue("access_token", token));
				form.add(new HttpParams2.NameValue("weibo_content", content));
				if (!TextUtils.isEmpty(picture)) {
					form.add(new HttpParams2.NameValue("weibo_content_pic", picture));
				}
				JSONObject res = JsonUtils.parseJson(SdkSettings.getInstance(context).post(form, URL));
				if (res != null && res.optInt("error_code", -1) == 0 && res.optJSONObject("content") != null) {
					return res.optJSONObject("content").toString();
				}
				return String.format(ErrorMessages.ERROR_FORMAT, res != null ? res.optString("error_msg") : "请求失败");
			}

			@Override
			protected void onPostExecute(String result) {
				callback.onFinished(result);
			}
		}.execute();
	}
}
