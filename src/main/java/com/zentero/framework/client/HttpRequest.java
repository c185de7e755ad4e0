package com.zentero.framework.client;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * 线程池执行的一次请求：IO失败时重试，可取消、可暂停，各阶段通过ResponseSender通知
 */
class HttpRequest implements Runnable {
	static final int ERROR_NETWORK = -1;
	private static final long RETRY_INTERVAL = 200L;

	private final DefaultHttpClient client;
	private final HttpUriRequest request;
	private final ResponseSender sender;
	private final int maxRetries;
	private volatile boolean canceled;
	private volatile boolean paused;
	private volatile boolean finished;

	HttpRequest(DefaultHttpClient client, HttpUriRequest request, ResponseSender sender, int maxRetries) {
		this.client = client;
		this.request = request;
		this.sender = sender;
		this.maxRetries = maxRetries;
	}

	public void run() {
		sender.sendStartMessage();
		try {
			int retry = 0;
			while (waitIfPaused()) {
				try {
					HttpResponse response = client.execute(request);
					int code = response.getStatusLine().getStatusCode();
					Header[] headers = response.getAllHeaders();
					if (code < 200 || code >= 300) {
						EntityUtils.consume(response.getEntity());
						sender.sendFailedMessage(code);
					} else {
						Object result = sender.processResponse(headers, response.getEntity());
						if (waitIfPaused()) {
							sender.sendSuccessMessage(headers, result);
						}
					}
					break;
				} catch (IOException e) {
					if (canceled) {
						break;
					}
					if (++retry > maxRetries) {
						sender.sendFailedMessage(ERROR_NETWORK);
						break;
					}
					sender.sendRetryMessage(retry, e);
					try {
						Thread.sleep(RETRY_INTERVAL);
					} catch (InterruptedException ie) {
						canceled = true;
					}
				}
			}
			if (canceled) {
				sender.sendCancelMessage();
			}
		} finally {
			finished = true;
			client.getConnectionManager().shutdown();
			sender.sendFinishMessage();
		}
	}

	/** 暂停时等待恢复；返回false表示已取消 */
	private synchronized boolean waitIfPaused() {
		while (paused && !canceled) {
			try {
				wait();
			} catch (InterruptedException e) {
				canceled = true;
			}
		}
		return !canceled;
	}

	void cancel() {
		synchronized (this) {
			canceled = true;
			notifyAll();
		}
		request.abort();
	}

	boolean isCanceled() {
		return canceled;
	}

	boolean isFinished() {
		return finished;
	}

	boolean isPaused() {
		return paused;
	}

	synchronized void setPaused(boolean flag) {
		paused = flag;
		notifyAll();
	}
}
