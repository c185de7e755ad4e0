package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * JSON工具：SDK请求结果的统一封装 {"error_code","error_msg","content"}。
 */
public class JsonUtils {

	public static String buildResult(int errorCode, String errorMsg, String content) {
		JSONObject result = new JSONObject();
		try {
			result.put("error_code", errorCode);
			result.put("error_msg", errorMsg != null ? errorMsg : "");
			JSONObject json = parseJson(content);
			result.put("content", json != null ? json : (content != null ? content : ""));
		} catch (Exception e) {
			Logger.error("JsonUtils", "buildResult error", e);
		}
		return result.toString();
	}

	/** 解析JSON对象，失败返回null。 */
	public static JSONObject parseJson(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	public static String toJsonString(Map data) {
		return data != null ? new JSONObject(data).toString() : "{}";
	}
}
