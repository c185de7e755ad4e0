package com.zentero.framework.client;

import android.content.Context;

import com.zentero.framework.client.parser.ResponseParser;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * 同步请求：在当前线程post，返回内容交给解析器
 */
public class HttpConnection {
	private Context context;

	public HttpConnection(Context context) {
		this.context = context;
	}

	public TransferResult post(String url, RequestParams params, ResponseParser parser) throws IOException {
		if (!NetworkUtils.isConnected(context)) {
			throw new IOException("network not connected");
		}
		DefaultHttpClient client = HttpClient.newHttpClient(HttpClient.DEFAULT_TIMEOUT);
		try {
			HttpPost post = new HttpPost(url);
			if (params != null) {
				post.setEntity(params.getEntity(null));
			}
			HttpResponse response = client.execute(post);
			return new TransferResult(parser.parse(response.getEntity()));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public static class TransferResult {
		private Object body;

		TransferResult(Object body) {
			this.body = body;
		}

		public Object getBody() {
			return body;
		}
	}
}
