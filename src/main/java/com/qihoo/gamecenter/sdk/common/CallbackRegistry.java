package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 按id保存调用方的回调，取出一次即删除。
 */
public class CallbackRegistry {

	private static final AtomicLong sNextId = new AtomicLong(0);
	private static final Map<Long, IDispatcherCallback> sCallbacks = new HashMap<Long, IDispatcherCallback>();

	public static long register(IDispatcherCallback callback) {
		if (callback == null) {
			return 0;
		}
		long id = sNextId.incrementAndGet();
		synchronized (sCallbacks) {
			sCallbacks.put(id, callback);
		}
		return id;
	}

	public static IDispatcherCallback get(long id) {
		synchronized (sCallbacks) {
			return sCallbacks.remove(id);
		}
	}

	public static boolean contains(long id) {
		synchronized (sCallbacks) {
			return sCallbacks.containsKey(id);
		}
	}
}
