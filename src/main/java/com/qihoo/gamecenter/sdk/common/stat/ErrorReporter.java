package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.stat.QHStatDo;

import java.util.Map;

/**
 * 统计事件上报（经 QHStatDo）。
 */
public class ErrorReporter {

	public static void report(Context context, String eventId) {
		report(context, eventId, null);
	}

	public static void report(Context context, String eventId, Map<String, String> params) {
		QHStatDo.event(context, eventId, params);
	}

	public static void reportEvent(Context context, String eventId) {
		report(context, eventId);
	}

	public static void onEvent(Context context, String eventId) {
		report(context, eventId);
	}

	public static Map<String, String> formatMessage(String message) {
		return StatUtils.buildParams(message);
	}
}
