package com.qihoo.gamecenter.sdk.login.plugin.util;

import org.json.JSONObject;

/**
 * 解析后的接口返回：json（可能为null）、解密后的body与原始内容rawBody。
 */
public class HttpResponse2 {

	public JSONObject json;
	public String body;
	public String rawBody;

	public String toJsonString() {
		return json != null ? json.toString() : body;
	}

	public String getResult() {
		return toJsonString();
	}

	public String toResult() {
		return toJsonString();
	}
}
