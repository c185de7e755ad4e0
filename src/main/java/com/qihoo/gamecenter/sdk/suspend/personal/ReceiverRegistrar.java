package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 登录状态的广播（悬浮窗据此显示或隐藏）：注册接收者，以及发送广播（extra login_success）。
 */
public class ReceiverRegistrar {

	public static final String ACTION_LOGIN_STATE = "com.qihoo.gamecenter.sdk.action.LOGIN_STATE";

	public static void register(Context context, BroadcastReceiver br) {
		if (context != null && br != null) {
			IntentFilter f = new IntentFilter(ACTION_LOGIN_STATE);
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(br, f, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(br, f);
			}
		}
	}

	public static void unregister(Context context, BroadcastReceiver br) {
		if (context != null && br != null) {
			context.unregisterReceiver(br);
		}
	}

	public static void sendLoginState(Context context, boolean loginSuccess) {
		Intent intent = new Intent(ACTION_LOGIN_STATE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("login_success", loginSuccess);
		context.sendBroadcast(intent);
	}
}
