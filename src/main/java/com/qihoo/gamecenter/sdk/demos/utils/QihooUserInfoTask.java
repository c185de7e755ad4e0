package com.qihoo.gamecenter.sdk.demos.utils;

import android.content.Context;
import android.os.AsyncTask;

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

	/** 游戏服务器的user/me请求随登录模块接入；此前没有结果。 */
	private QihooUserInfo request(Context context, String accessToken, String appKey) {
		return null;
	}
}
