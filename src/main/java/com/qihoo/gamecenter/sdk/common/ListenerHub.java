package com.qihoo.gamecenter.sdk.common;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK重置时通知的监听器，每个只通知一次。
 */
public class ListenerHub {

	public interface ListenerCallback {
		void onCallback();
	}

	private static final ListenerHub sInstance = new ListenerHub();

	private final List<ListenerCallback> listeners = new ArrayList<ListenerCallback>();

	public static ListenerHub getInstance() {
		return sInstance;
	}

	public synchronized void register(ListenerCallback listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void fire() {
		List<ListenerCallback> fired;
		synchronized (this) {
			fired = new ArrayList<ListenerCallback>(listeners);
			listeners.clear();
		}
		for (ListenerCallback listener : fired) {
			listener.onCallback();
		}
	}
}
