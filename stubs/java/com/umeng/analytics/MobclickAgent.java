/*
 * Stand-in for Umeng analytics: counts the page resumes and pauses it is told of.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static int resumed;
	public static int paused;

	public static void onResume(Context context) {
		resumed++;
	}

	public static void onPause(Context context) {
		paused++;
	}
}
