package com.qihoo.gamecenter.sdk.demos.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 用access_token向游戏服务器获取用户信息，结果在UI线程回调。
 */
public class QihooUserInfoTask {

	private AsyncTask<Void, Void, QihooUserInfo> mTask;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(final Context context, final String accessToken, final String appKey,
			final QihooUserInfoListener listener) {
		doCancel();
		mTask = new AsyncTask<Void, Void, QihooUserInfo>() {

			@Override
			protected QihooUserInfo doInBackground(Void... params) {
				return request(context, accessToken, appKey);
			}

			@Override
			protected void onPostExecute(QihooUserInfo result) {
				if (listener != null) {
					listener.onGotUserInfo(result);
				}
			}
		};
		mTask.execute();
	}

	public void doCancel() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	/** 游戏服务器用access_token向360查询用户的接口（经HttpUtils.normalizeUrl，随sdk.server.url设置）。 */
	private static final String USER_ME_URL = "http://appserver.example/user/me";

	/** 向游戏服务器取access_token对应的用户；失败或token无效时为null。 */
	private QihooUserInfo request(Context context, String accessToken, String appKey) {
		try {
			String url = USER_ME_URL + "?access_token=" + URLEncoder.encode(accessToken, "UTF-8") + "&appkey="
					+ URLEncoder.encode(appKey, "UTF-8");
			JSONObject content = new JSONObject(HttpExecutor.create(context).get(url)).optJSONObject("content");
			QihooUserInfo info = QihooUserInfo.parseUserInfo(content);
			return info != null && info.isValid() ? info : null;
		} catch (Exception e) {
			return null;
		}
	}
}
