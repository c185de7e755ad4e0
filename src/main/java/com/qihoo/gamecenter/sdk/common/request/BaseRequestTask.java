package com.qihoo.gamecenter.sdk.common.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求任务：buildUrl（post时连同buildParams的表单）发出请求，getBody()为返回内容的加密key（可为空），
 * 服务器返回的JSON交给parseResponse，结果回调Callback.onResult(code, msg, data)。
 */
public abstract class BaseRequestTask extends AsyncTask<Object, Void, Object> {

	protected Context context;
	private BaseTask.Callback callback;
	private boolean usePost;
	private int code = -1;
	private String msg;

	public BaseRequestTask(Context context, BaseTask.Callback callback, boolean usePost) {
		this.context = context;
		this.callback = callback;
		this.usePost = usePost;
	}

	protected abstract Object parseResponse(JSONObject result);

	protected abstract String getBody();

	protected abstract Map buildParams(Context context, String... params);

	protected abstract String buildUrl(Context context, String... params);

	@Override
	protected Object doInBackground(Object... params) {
		String[] args = new String[params == null ? 0 : params.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = params[i] == null ? null : params[i].toString();
		}
		String key = getBody();
		String url = buildUrl(context, args);
		HttpExecutor executor = HttpExecutor.create(context);
		String res;
		if (usePost) {
			Map form = buildParams(context, args);
			res = executor.postForm(url, HttpUtils.encodeParams(form == null ? new HashMap() : new HashMap(form)), key);
		} else {
			res = executor.getEncrypted(url, key);
		}
		try {
			JSONObject json = new JSONObject(res);
			code = json.optInt("error_code", -1);
			msg = json.optString("error_msg");
			String content = json.optString("content");
			if (code == 0 && !TextUtils.isEmpty(key)) {
				content = CryptoUtils.decrypt(content, key);
			}
			return code == 0 ? parseResponse(new JSONObject(content)) : null;
		} catch (Exception e) {
			code = -1;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (callback != null) {
			callback.onResult(code, msg, result);
		}
	}
}
