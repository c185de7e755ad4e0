package com.zentero.framework.client;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 组装get/post请求交给HttpRequest执行；本类在当前线程同步执行，AsyncHttpClient交给线程池
 */
public class HttpClient {
	static final int DEFAULT_TIMEOUT = 20000;
	private static final int MAX_RETRIES = 2;

	protected Context context;
	private int timeout;

	public enum Method {
		GET, POST
	}

	public HttpClient(Context context) {
		this(context, DEFAULT_TIMEOUT);
	}

	public HttpClient(Context context, int timeout) {
		this.context = context;
		this.timeout = timeout;
	}

	public Object get(String url, RequestParams params, Header[] headers, BaseResponseHandler handler) {
		if (params != null) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + params.toQueryString();
		}
		return send(new HttpGet(url), headers, handler);
	}

	public Object post(String url, RequestParams params, Header[] headers, BaseResponseHandler handler) {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			post.setEntity(params.getEntity(handler));
		}
		return send(post, headers, handler);
	}

	private Object send(HttpUriRequest request, Header[] headers, BaseResponseHandler handler) {
		if (!NetworkUtils.isConnected(context)) {
			// 无网络：不发请求，直接回调失败
			handler.sendFailedMessage(HttpRequest.ERROR_NETWORK);
			return createHandler();
		}
		if (headers != null) {
			request.setHeaders(headers);
		}
		return runAsyncRequest(new HttpRequest(newHttpClient(timeout), request, handler, MAX_RETRIES), handler);
	}

	static DefaultHttpClient newHttpClient(int timeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		return new DefaultHttpClient(params);
	}

	Object createHandler() {
		return null;
	}

	Object runAsyncRequest(HttpRequest request, BaseResponseHandler handler) {
		handler.setIsAsyncRequest(false);
		request.run();
		return null;
	}
}
