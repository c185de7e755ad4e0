package com.qihoo.gamecenter.sdk.suspend.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.gamecenter.sdk.suspend.util.SuspendStatistics;

/**
 * 注册/注销打点广播（SuspendStatistics.STAT_ACTION）的接收者。
 */
public class StatReceiverHelper {

	public static void register(Context context, BroadcastReceiver br) {
		if (context != null && br != null) {
			IntentFilter f = new IntentFilter(SuspendStatistics.STAT_ACTION);
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(br, f, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(br, f);
			}
		}
	}

	public static void unregister(Context context, BroadcastReceiver br) {
		if (context != null && br != null) {
			try {
				context.unregisterReceiver(br);
			} catch (IllegalArgumentException e) {
				// 未注册过
			}
		}
	}
}
