package com.zentero.framework.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
	private HttpServer server;
	private String base;
	private final Semaphore arrived = new Semaphore(0);
	private final Semaphore release = new Semaphore(0);
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = ex.getRequestURI().getPath();
				String body = ex.getRequestMethod() + " " + (ex.getRequestURI().getQuery() != null ? ex.getRequestURI().getQuery() : read(ex.getRequestBody()));
				if (path.equals("/slow")) {
					arrived.release();
					try {
						release.tryAcquire(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						return;
					}
				}
				byte[] out = body.getBytes("UTF-8");
				ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		release.release(10);
		server.stop(0);
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** Records the callbacks it gets, and whether all came on the main thread. */
	static class Recorder extends BaseResponseHandler {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		boolean onMain = true;

		private void note(String event) {
			onMain &= Looper.myLooper() == Looper.getMainLooper();
			events.add(event);
		}

		public void onStart() { note("start"); }
		public void onSuccess(Header[] headers, Object body) { note("success:" + body); }
		public void onFailed(int code) { note("failed:" + code); }
		public void onRetry(int i, Exception e) { note("retry"); }
		public void onCancel() { note("cancel"); }
		public void onFinish() { note("finish"); }
		public Object processResponse(Header[] headers, HttpEntity entity) { return getEntityString(entity); }
	}

	private AsyncHttpClient.AsyncRequestBuilder request(HttpClient.Method method, String url, String key, BaseResponseHandler handler) {
		AsyncHttpClient.AsyncRequestBuilder builder = new AsyncHttpClient.AsyncRequestBuilder(ctx);
		builder.method = method;
		builder.url = url;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(key, "1");
		builder.params = new RequestParams(params);
		builder.handler = handler;
		return builder;
	}

	private static void waitFor(List<String> events, String last) throws InterruptedException {
		for (int i = 0; i < 500 && !events.contains(last); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void queueRunsGetThenPostAndReportsBodies() throws Exception {
		Recorder get = new Recorder();
		Recorder post = new Recorder();
		final List<String> queue = Collections.synchronizedList(new ArrayList<String>());
		RequestQueue requestQueue = new RequestQueue();
		requestQueue.submit(request(HttpClient.Method.GET, base + "/echo", "a", get),
				request(HttpClient.Method.POST, base + "/echo", "b", post));
		requestQueue.start(new RequestQueue.RequestListener() {
			public void onQueueFinished() { queue.add("done"); }
		});
		waitFor(queue, "done");
		assertEquals(Arrays.asList("success:GET a=1"), get.events);
		assertEquals(Arrays.asList("success:POST b=1"), post.events);
		assertTrue(get.onMain && post.onMain);
	}

	@Test
	public void failuresRetriesAndQueueStop() throws Exception {
		Recorder missing = new Recorder();
		request(HttpClient.Method.GET, base + "/missing", "a", missing).build();
		waitFor(missing.events, "finish");
		assertEquals(Arrays.asList("start", "failed:404", "finish"), missing.events);

		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Recorder refused = new Recorder();
		request(HttpClient.Method.POST, "http://127.0.0.1:" + closed.getLocalPort() + "/", "a", refused).build();
		waitFor(refused.events, "finish");
		assertEquals(Arrays.asList("start", "retry", "retry", "failed:-1", "finish"), refused.events);
		assertTrue(missing.onMain && refused.onMain);

		// a failed request stops the queue: the next one is never sent
		Recorder next = new Recorder();
		final List<String> queue = Collections.synchronizedList(new ArrayList<String>());
		RequestQueue requestQueue = new RequestQueue();
		requestQueue.submit(request(HttpClient.Method.GET, base + "/missing", "a", new Recorder()),
				request(HttpClient.Method.GET, base + "/echo", "b", next));
		requestQueue.start(new RequestQueue.RequestListener() {
			public void onFailed2(int code) { queue.add("failed:" + code); }
		});
		waitFor(queue, "failed:404");
		assertEquals(Arrays.asList("failed:404"), queue);
		assertTrue(next.events.isEmpty());
	}

	@Test
	public void requestManagerPausesAndCancelsContextRequests() throws Exception {
		Recorder paused = new Recorder();
		RequestHandler handler = request(HttpClient.Method.GET, base + "/slow", "a", paused).build();
		assertTrue(arrived.tryAcquire(5, TimeUnit.SECONDS));
		RequestManager.setAllPaused(ctx, true);
		assertTrue(handler.isPaused());
		release.release();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("start"), paused.events);
		RequestManager.setAllPaused(ctx, false);
		waitFor(paused.events, "finish");
		assertEquals(Arrays.asList("start", "success:GET a=1", "finish"), paused.events);

		Recorder canceled = new Recorder();
		handler = request(HttpClient.Method.GET, base + "/slow", "a", canceled).build();
		assertTrue(arrived.tryAcquire(5, TimeUnit.SECONDS));
		RequestManager.cancelAll(ctx);
		waitFor(canceled.events, "finish");
		assertEquals(Arrays.asList("start", "cancel", "finish"), canceled.events);
		assertTrue(handler.isCanceled());
	}
}
