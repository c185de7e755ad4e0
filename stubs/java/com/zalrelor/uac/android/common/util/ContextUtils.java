/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): the application Context the SDK was
 * started with (QikuAccount.get), or null.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;

public class ContextUtils {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
