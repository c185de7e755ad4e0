package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

import org.json.JSONObject;

/**
 * SdkAsyncTask的结果回调：解析 {"error_code","error_msg","content"}，content为JSON时由getJsonResult取得。
 */
public class TaskResultCallback {

	private JSONObject jsonResult;

	public void onResult(String result, Context ctx) {
		jsonResult = null;
		try {
			JSONObject json = new JSONObject(result);
			if (json.optInt("error_code", -1) == 0) {
				jsonResult = json.optJSONObject("content");
				if (jsonResult == null) {
					jsonResult = new JSONObject(json.getString("content"));
				}
			}
		} catch (Exception e) {
			// 结果不是JSON时为null
		}
	}

	public JSONObject getJsonResult() {
		return jsonResult;
	}
}
