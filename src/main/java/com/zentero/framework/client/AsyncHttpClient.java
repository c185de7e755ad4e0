/*
 * Runs HTTP requests on a background executor instead of on the calling thread, and shares one
 * executor among all clients built with the same Context. A request passes through runAsyncRequest
 * into makeAsyncRequest. That call switches its response handler to async delivery, queues the
 * request, and registers a weak handle with RequestManager under the client's context.
 * AsyncRequestBuilder turns the builder's method, url, params, headers and handler into a post or
 * get call on its client.
 */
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
	/**
	 * Keys are contexts, values are their executors. Weak keys let a context's entry go away once
	 * the context itself is no longer referenced.
	 */
	private static final WeakHashMap executors = new WeakHashMap();
	/**
	 * Fallback pool of five threads, shared by every context whose first client supplied no
	 * executor.
	 */
	private static final ExecutorService defaultExecutor = Executors.newScheduledThreadPool(5);
	private ExecutorService executor;

	public AsyncHttpClient(Context context) {
		super(context);
		setExecutor(null);
	}

	public AsyncHttpClient(Context context, int timeout) {
		super(context, timeout);
		setExecutor(null);
	}

	public AsyncHttpClient(Context context, int timeout, ExecutorService executor) {
		super(context, timeout);
		setExecutor(executor);
	}

	public AsyncHttpClient(Context context, ExecutorService executor) {
		super(context);
		setExecutor(executor);
	}

	/**
	 * The first client for a context fixes that context's executor. Any later client for the same
	 * context reuses it and ignores its own argument, so passing a custom pool only takes effect
	 * if no client has claimed the context yet.
	 */
	private void setExecutor(ExecutorService executor) {

		if (executors.get(context) != null) {
			this.executor = (ExecutorService) executors.get(context);
			return;
		}
		if (executor == null)
			executor = defaultExecutor;
		executors.put(context, executor);
		this.executor = executor;
	}

	RequestHandler createRequestHandler() {
		return new EmptyRequestHandler();
	}

	RequestHandler makeAsyncRequest(HttpRequest request,
			BaseResponseHandler handler) {
		FrameworkLog.info(TAG, "making async request");
		com.zentero.framework.client.RequestHandler.WeakRequestHandler requestHandler = new com.zentero.framework.client.RequestHandler.WeakRequestHandler(
				request);
		// setIsAsyncRequest throws when not called on the main thread. Because it runs before
		// execute, a rejected call leaves nothing queued or registered.
		handler.setIsAsyncRequest(true);
		executor.execute(request);
		// The returned handle wraps the request weakly, so keeping it does not by itself keep the
		// request object alive.
		RequestManager.register(context, requestHandler);
		return requestHandler;
	}

	@Override
	Object createHandler() {
		return createRequestHandler();
	}

	@Override
	Object runAsyncRequest(HttpRequest request,
			BaseResponseHandler handler) {
		return makeAsyncRequest(request, handler);
	}

	public static final class AsyncRequestBuilder extends RequestBuilder {
		private AsyncHttpClient client;

		public AsyncRequestBuilder(Context context) {
			this(context, new AsyncHttpClient(context));
		}

		public AsyncRequestBuilder(Context context, AsyncHttpClient client) {
			super(context);
			this.client = client;
		}

		/**
		 * Only POST and GET are dispatched; any other method yields null rather than an exception.
		 */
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

	/**
	 * Handle that wraps no request, returned by createHandler.
	 */
	private static class EmptyRequestHandler extends
			com.zentero.framework.client.RequestHandler.WeakRequestHandler {

		EmptyRequestHandler() {
			super(null);
		}
	}

}
