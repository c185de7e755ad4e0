/*
 * Tracks request handles per Android Context so that all requests started for one Context can be
 * paused or canceled together. A lazily created singleton owns a WeakHashMap from Context to a
 * list of WeakRequestHandler. Registration appends to that Context's list. cancelAll cancels every
 * unfinished handle and then drops the list, while setAllPaused only updates pause state and keeps
 * the list.
 */
package com.zentero.framework.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * RequestManager管理当前的http请求要进行的操作
 * 
 */
public final class RequestManager {

	private static RequestManager instance;
	/**
	 * Weak keys let an entry disappear once its Context is no longer strongly referenced
	 * elsewhere, even if cancelAll is never called.
	 */
	private WeakHashMap contextRequests;

	private RequestManager() {
		contextRequests = new WeakHashMap();
	}

	private static RequestManager getInstance() {
		if (instance == null)
			synchronized (RequestManager.class) {
				if (instance == null)
					instance = new RequestManager();
			}
		return instance;
	}

	public static void cancelAll(Context context) {
		getInstance().cancelRequests(context);
	}

	static void register(
			Context context,
			com.zentero.framework.client.RequestHandler.WeakRequestHandler weakrequesthandler) {
		getInstance().getRequests(context).add(weakrequesthandler);
	}

	public static void setAllPaused(Context context, boolean flag) {
		getInstance().applyPause(context, flag);
	}

	/**
	 * Creates and stores an empty list on first lookup, so calling cancelAll for an unknown
	 * Context briefly adds an entry that cancelRequests then removes.
	 */
	private List getRequests(Context context) {
		List list = (List) contextRequests.get(context);
		if (list == null) {
			list = new ArrayList();
			contextRequests.put(context, list);
		}
		return list;
	}

	private void applyPause(Context context, boolean flag) {
		for (Iterator iterator = getRequests(context).iterator(); iterator
				.hasNext();) {
			com.zentero.framework.client.RequestHandler.WeakRequestHandler weakrequesthandler = (com.zentero.framework.client.RequestHandler.WeakRequestHandler) iterator
					.next();
			// Handles whose request was collected report finished, so they are skipped rather than
			// paused.
			if (!weakrequesthandler.isFinished())
				weakrequesthandler.setPaused(flag);
		}

	}

	private void cancelRequests(Context context) {
		List list = getRequests(context);

		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			com.zentero.framework.client.RequestHandler.WeakRequestHandler weakrequesthandler = (com.zentero.framework.client.RequestHandler.WeakRequestHandler) iterator
					.next();
			if (!weakrequesthandler.isFinished())
				weakrequesthandler.cancel();
		}

		// Removing the entry means handles registered later for the same Context start a fresh
		// list.
		contextRequests.remove(context);
	}
}
