package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * 带Context与Intent的SDK后台任务，执行结果交给TaskResultCallback。
 */
public abstract class SdkAsyncTask extends AsyncTask {

	protected Context context;
	protected Intent intent;
	private TaskResultCallback callback;

	public SdkAsyncTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	public abstract String executeTask(String... params);

	@Override
	protected Object doInBackground(Object[] params) {
		return executeTask((String[]) params);
	}

	/** 启动任务；doInBackground收到的是String[]。 */
	public void execute(TaskResultCallback callback) {
		this.callback = callback;
		execute((Object[]) new String[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback != null) {
			callback.onResult((String) result, context);
		}
	}
}
