/*
 * Defines the controls for an in-flight HTTP request: cancel, pause or resume, and query its
 * finished, canceled and paused state. The nested WeakRequestHandler forwards each call to an
 * HttpRequest it holds only weakly, so the handle does not keep the request alive. Once the
 * request has been collected, queries answer true and commands only log.
 */
package com.zentero.framework.client;

import java.lang.ref.WeakReference;

import com.zentero.framework.FrameworkLog;

public interface RequestHandler {

	public class WeakRequestHandler implements RequestHandler {

		private static final String TAG = "RequestHandler";
		/**
		 * Weak reference to the HttpRequest; every method re-reads it because the referent can be
		 * cleared between calls.
		 */
		private WeakReference requestRef;

		/**
		 * Package-private, so handles are built only inside this package.
		 */
		WeakRequestHandler(HttpRequest httprequest) {
			requestRef = new WeakReference(httprequest);
		}

		public void cancel() {
			HttpRequest httprequest = (HttpRequest) requestRef.get();
			if (httprequest != null) {
				httprequest.cancel();
				return;
			} else {
				FrameworkLog.info(TAG,
						"require cancel but httprequest probably has finished");
				return;
			}
		}

		public boolean isCanceled() {
			HttpRequest httprequest = (HttpRequest) requestRef.get();
			if (httprequest != null) {
				return httprequest.isCanceled();
			} else {
				FrameworkLog
						.info(TAG,
								"require isCanceled but httprequest probably has finished");
				// A collected request is treated as done, so this reports true rather than false;
				// callers such as RequestManager then skip it.
				return true;
			}
		}

		public boolean isFinished() {
			HttpRequest httprequest = (HttpRequest) requestRef.get();
			if (httprequest != null) {
				return httprequest.isFinished();
			} else {
				FrameworkLog
						.info(TAG,
								"require isFinish but httprequest probably has finished");
				return true;
			}
		}

		public boolean isPaused() {
			HttpRequest httprequest = (HttpRequest) requestRef.get();
			if (httprequest != null) {
				return httprequest.isPaused();
			} else {
				FrameworkLog
						.info(TAG,
								"require isPaused but httprequest probably has finished");
				return true;
			}
		}

		public void setPaused(boolean flag) {
			HttpRequest httprequest = (HttpRequest) requestRef.get();
			if (httprequest != null) {
				httprequest.setPaused(flag);
				return;
			} else {
				FrameworkLog
						.info(TAG,
								"require pause but httprequest probably has finished");
				return;
			}
		}
	}

	public abstract void cancel();

	public abstract void setPaused(boolean flag);

	public abstract boolean isFinished();

	public abstract boolean isCanceled();

	public abstract boolean isPaused();

}
