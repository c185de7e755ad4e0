package com.zentero.framework.client;

import android.content.Context;

import org.apache.http.Header;

/**
 * 一个请求的描述（方法、地址、参数、头、回调），由子类build发出
 */
public abstract class RequestBuilder {
	protected Context context;
	HttpClient.Method method = HttpClient.Method.GET;
	String url;
	RequestParams params;
	Header[] headers;
	BaseResponseHandler handler;

	public RequestBuilder(Context context) {
		this.context = context;
	}

	public abstract RequestHandler build();
}
