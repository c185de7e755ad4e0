package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;

import java.util.ArrayList;

/**
 * SDK请求入口：GET、带key的GET（返回内容用key加密）与表单POST，
 * 结果都是 {"error_code","error_msg","content"}。其余方法名是这三者的别名。
 */
public class SdkSettings {

	private final Context context;

	private SdkSettings(Context context) {
		this.context = context.getApplicationContext();
	}

	public static SdkSettings getInstance(Context context) {
		return new SdkSettings(context);
	}

	private HttpExecutor executor() {
		HttpExecutor executor = HttpExecutor.create(context);
		executor.setCookies(ChannelConfig.getCookies());
		return executor;
	}

	public String request(String url) {
		return executor().get(url);
	}

	public String requestWithBody(String url, String key) {
		return executor().getEncrypted(url, key);
	}

	public String requestList(ArrayList list, String url, String key) {
		return executor().postForm(url, list, key);
	}

	public String get(String url) {
		return request(url);
	}

	public String httpGet(String url) {
		return request(url);
	}

	public String fetch(String url) {
		return request(url);
	}

	public String doGet(String url) {
		return request(url);
	}

	public String getValue(String url) {
		return request(url);
	}

	public String requestWithCode(String url, int flag) {
		return request(url);
	}

	public String requestSigned(String url, String signKey, String uniq) {
		return request(url);
	}

	public String post(ArrayList list, String url) {
		return requestList(list, url, null);
	}

	public String doPost(ArrayList list, String url) {
		return requestList(list, url, null);
	}
}
