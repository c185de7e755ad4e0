package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * 登录模块的后台请求：子类在doRequest里发请求（它们把params转成String[]，start交给它们的就是String[]），
 * 结果串在主线程交给回调。
 */
public abstract class BaseTask extends AsyncTask<Object, Void, Object> {

	public interface Callback {
		void onResult(String result);
	}

	protected final Context mContext;
	protected final Intent mIntent;
	private Callback mCallback;

	public BaseTask(Context context, Intent intent) {
		mContext = context.getApplicationContext();
		mIntent = intent;
	}

	protected abstract String doRequest(String... args);

	public void start(Callback callback, String... args) {
		mCallback = callback;
		executeOnExecutor(THREAD_POOL_EXECUTOR, (Object[]) args);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (mCallback != null) {
			mCallback.onResult((String) result);
		}
	}
}
