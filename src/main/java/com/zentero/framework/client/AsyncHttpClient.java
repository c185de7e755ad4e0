package com.zentero.framework.client;

import android.content.Context;

import com.zentero.framework.FrameworkLog;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 把请求交给线程池异步执行，线程池按Context共享
 * 
 */
public class AsyncHttpClient extends HttpClient {
	private static final String TAG = "AsyncHttpClient";
	private static final WeakHashMap executors = new WeakHashMap();
	private static final ExecutorService defaultExecutor = Executors.newScheduledThreadPool(5);
	private ExecutorService executor;

	public AsyncHttpClient(Context context) {
		super(context);
		setExecutor(null);
	}

	public AsyncHttpClient(Context context, int i) {
		super(context, i);
		setExecutor(null);
	}

	public AsyncHttpClient(Context context, int i, ExecutorService executorservice) {
		super(context, i);
		setExecutor(executorservice);
	}

	public AsyncHttpClient(Context context, ExecutorService executorservice) {
		super(context);
		setExecutor(executorservice);
	}

	private void setExecutor(ExecutorService executorservice) {

		if (executors.get(context) != null) {
			executor = (ExecutorService) executors.get(context);
			return;
		}
		if (executorservice == null)
			executorservice = defaultExecutor;
		executors.put(context, executorservice);
		executor = executorservice;
	}

	RequestHandler createRequestHandler() {
		return new EmptyRequestHandler();
	}

	RequestHandler makeAsyncRequest(HttpRequest httprequest,
			BaseResponseHandler baseresponsehandler) {
		FrameworkLog.info(TAG, "making async request");
		com.zentero.framework.client.RequestHandler.WeakRequestHandler weakrequesthandler = new com.zentero.framework.client.RequestHandler.WeakRequestHandler(
				httprequest);
		baseresponsehandler.setIsAsyncRequest(true);
		executor.execute(httprequest);
		RequestManager.register(context, weakrequesthandler);
		return weakrequesthandler;
	}

	@Override
	Object createHandler() {
		return createRequestHandler();
	}

	@Override
	Object runAsyncRequest(HttpRequest httprequest,
			BaseResponseHandler baseresponsehandler) {
		return makeAsyncRequest(httprequest, baseresponsehandler);
	}

	public static final class AsyncRequestBuilder extends RequestBuilder {
		private AsyncHttpClient client;

		public AsyncRequestBuilder(Context context) {
			this(context, new AsyncHttpClient(context));
		}

		public AsyncRequestBuilder(Context context, AsyncHttpClient asynchttpclient) {
			super(context);
			client = asynchttpclient;
		}

		public RequestHandler build() {
			if (method == com.zentero.framework.client.HttpClient.Method.POST) {
				return (RequestHandler) client.post(url, params, headers,
						handler);
			} else if (method == com.zentero.framework.client.HttpClient.Method.GET) {
				return (RequestHandler) client.get(url, params, headers,
						handler);
			} else {
				return null;
			}
		}
	}

	private static class EmptyRequestHandler extends
			com.zentero.framework.client.RequestHandler.WeakRequestHandler {

		EmptyRequestHandler() {
			super(null);
		}
	}

}
