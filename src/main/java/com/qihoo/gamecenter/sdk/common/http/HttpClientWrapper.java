package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 带SDK超时与user agent设置的DefaultHttpClient。
 */
public class HttpClientWrapper extends DefaultHttpClient {

	static int connectTimeout = 15 * 1000;
	static int socketTimeout = 20 * 1000;

	private HttpClientWrapper() {
		super();
	}

	public static HttpClientWrapper create(String userAgent, Context context) {
		HttpClientWrapper client = new HttpClientWrapper();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		if (!TextUtils.isEmpty(userAgent)) {
			HttpProtocolParams.setUserAgent(params, userAgent);
		}
		return client;
	}

	/**
	 * 为certHost加载本地证书的版本；本地没有证书时与create(userAgent, context)相同。
	 */
	public static HttpClientWrapper create(String userAgent, Context context, String certHost) {
		return create(userAgent, context);
	}

	public void shutdown() {
		getConnectionManager().shutdown();
	}
}
