package com.qihoo.gamecenter.sdk.suspend.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 悬浮窗的打点：以广播发出（事件名与包名），由SuspendManager2的接收者转给QHStatDo。
 */
public class SuspendStatistics {

	public static final String STAT_ACTION = "360floatsdk.stat.action";

	public static void record(String event, String pkgName, Context context) {
		if (context == null || TextUtils.isEmpty(event) || TextUtils.isEmpty(pkgName)) {
			return;
		}
		Intent intent = new Intent(STAT_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("360floatsdk.stat.action.param.pkgname", pkgName);
		intent.putExtra("360floatsdk.stat.action.param.event", event);
		context.sendBroadcast(intent);
	}

	public static void recordEvent(String event, String pkgName, Context context) {
		record(event, pkgName, context);
	}
}
