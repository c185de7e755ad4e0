/*
 * Stand-in for the com.by.ac loader SDK: init only records what it is given.
 */
package com.by.ac.loader;

import android.content.Context;

public class Loader {

	public static String appId;
	public static String channel;

	public static void init(Context context, String appId, String channel, Object listener) {
		Loader.appId = appId;
		Loader.channel = channel;
	}
}
