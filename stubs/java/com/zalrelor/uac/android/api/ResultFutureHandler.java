/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): hands a call's result to the
 * caller's listener on the caller's Handler (directly when there is none).
 */
package com.zalrelor.uac.android.api;

import android.os.Bundle;
import android.os.Handler;

public class ResultFutureHandler implements OnResultListener {

	private final Handler handler;
	private final OnResultListener listener;

	public ResultFutureHandler(Handler handler, OnResultListener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	private void post(Runnable r) {
		if (listener == null) {
			return;
		}
		if (handler != null) {
			handler.post(r);
		} else {
			r.run();
		}
	}

	@Override
	public void onCancel() {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel();
			}
		});
	}

	@Override
	public void onError(final ErrInfo err) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onError(err);
			}
		});
	}

	@Override
	public void onResult(final Bundle result) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(result);
			}
		});
	}
}
