/*
 * Runs a batch of request builders one after another, starting each request only after the
 * previous one succeeds. submit wraps each builder's response handler in a QueueResponseHandler
 * that knows the next builder. start builds the first request, and each success builds the next.
 * currentHandler always points at the most recently built request, so cancel and pause act on it
 * alone. A failure builds nothing further, so the rest of the batch never runs.
 */
package com.zentero.framework.client;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import com.zentero.framework.FrameworkLog;

/**
 * 把请求放在队列里面，前一个请求成功后再执行下一个
 */
public class RequestQueue {
	private static final String TAG = "AsyncHttpRequestQueue";

	private RequestHandler currentHandler;
	private List requests;
	private RequestListener listener;

	public RequestQueue() {
		requests = new ArrayList();
	}

	public void cancel() {
		if (currentHandler != null && !currentHandler.isFinished())
			currentHandler.cancel();
	}

	public void start(RequestListener requestlistener) {
		listener = requestlistener;
		// With an empty queue nothing is built and onStart is not called.
		if (!requests.isEmpty()) {
			if (listener != null)
				listener.onStart();
			currentHandler = ((AsyncHttpClient.AsyncRequestBuilder) requests
					.get(0)).build();
		}
	}

	public void pause(boolean flag) {
		if (currentHandler != null && !currentHandler.isFinished())
			currentHandler.setPaused(flag);
	}

	public void submit(
			AsyncHttpClient.AsyncRequestBuilder... asynchttprequestbuilder) {
		// A new batch is refused while the current request is unfinished, because clearing the
		// list would orphan the running chain.
		if (currentHandler != null && !currentHandler.isFinished()) {
			FrameworkLog.e(TAG, "still has task in queue");
			return;
		}
		requests.clear();
		for (int j = 0; j < asynchttprequestbuilder.length; j++) {
			QueueResponseHandler queueresponsehandler = new QueueResponseHandler(
					asynchttprequestbuilder[j].handler,
					j + 1 == asynchttprequestbuilder.length ? null
							: asynchttprequestbuilder[j + 1]);
			// Replaces the builder's own handler; the original stays reachable as the delegate.
			asynchttprequestbuilder[j].handler = queueresponsehandler;
			requests.add(asynchttprequestbuilder[j]);
		}
	}

	public void startWithoutListener() {
		start(null);
	}

	private class QueueResponseHandler extends BaseResponseHandler {
		private BaseResponseHandler delegate;
		private AsyncHttpClient.AsyncRequestBuilder nextRequest;

		QueueResponseHandler(BaseResponseHandler baseresponsehandler1,
				AsyncHttpClient.AsyncRequestBuilder asynchttpclient_asynchttprequestbuilder1) {
			delegate = baseresponsehandler1;
			nextRequest = asynchttpclient_asynchttprequestbuilder1;
		}

		@Override
		public final void onFailed(int i) {
			delegate.onFailed(i);
			if (listener != null)
				listener.onFailed2(i);
		}

		@Override
		public final void onSuccess(Header aheader[], Object obj) {

			// The delegate sees every success; only the last request, whose nextRequest is null,
			// triggers onQueueFinished.
			delegate.onSuccess(aheader, obj);
			if (nextRequest != null) {
				currentHandler = nextRequest.build();
				return;
			}
			if (listener != null)
				listener.onQueueFinished();
		}

		@Override
		public Object processResponse(Header aheader[], HttpEntity httpentity) {
			return delegate.processResponse(aheader, httpentity);
		}

	}

	/**
	 * Every callback has an empty default, so subclasses override only the ones they need.
	 */
	public static abstract class RequestListener {

		public void onStart() {
		}

		public void onFailed2(int i) {
		}

		public void onQueueFinished() {
		}
	}

}
