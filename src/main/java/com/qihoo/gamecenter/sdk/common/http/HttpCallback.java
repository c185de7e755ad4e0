package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import org.json.JSONObject;

/**
 * 解析HttpExecutor的结果 {"error_code","error_msg","content"}，content为JSON时交给onResult。
 */
public abstract class HttpCallback {

	public abstract void onResult(int code, String msg, JSONObject data);

	public void handle(String result, Context context) {
		int code = -1;
		String msg = HttpErrorMessages.message(HttpErrorMessages.ErrorKey.http_req_fail);
		JSONObject data = null;
		try {
			JSONObject json = new JSONObject(result);
			code = json.optInt("error_code", -1);
			msg = json.optString("error_msg", msg);
			data = json.optJSONObject("content");
			if (data == null && json.has("content")) {
				data = new JSONObject(json.getString("content"));
			}
		} catch (Exception e) {
			// 内容不是JSON时data为null
		}
		onResult(code, msg, data);
	}
}
