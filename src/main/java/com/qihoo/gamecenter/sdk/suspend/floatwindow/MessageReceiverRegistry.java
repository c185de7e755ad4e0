/*
 * Registers one BroadcastReceiver for eleven message-state actions (new or no-new system, service,
 * strategy, benefit, pay-sale and gift messages) and unregisters it again. Both calls do nothing
 * when the context or the receiver is null, and each registration should be paired with one
 * unregister using the same context and receiver.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class MessageReceiverRegistry {
	
	public static void registerMessageReceiver(Context context, BroadcastReceiver br) {
		if (context != null && br != null) {
			IntentFilter f = new IntentFilter();
			f.addAction("action_receive_new_system_message");
			f.addAction("action_no_new_system_message");
			f.addAction("action_receive_new_service_message");
			f.addAction("action_no_new_service_message");
			f.addAction("action_receive_new_strategy_message");
			f.addAction("action_receive_new_benefit_message");
			f.addAction("action_receive_new_paysale_message");
			f.addAction("action_no_new_paysale_message");
			f.addAction("action_receive_new_mygift_message");
			f.addAction("action_no_new_mygift_message");
			f.addAction("action_no_new_mygift_message_more");
			// Android 13起须声明是否导出（targetSdk 34起不声明会抛SecurityException）
			if (android.os.Build.VERSION.SDK_INT >= 33) {
				// With this flag, broadcasts sent by other apps are not delivered to this
				// receiver.
				context.registerReceiver(br, f, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(br, f);
			}
		}
		
	}
	
	public static void unregisterMessageReceiver(Context context, BroadcastReceiver br) {
		if (context != null && br != null) {
			// Throws IllegalArgumentException if br is not currently registered on this context,
			// so call it only once per registration.
			context.unregisterReceiver(br);
		}
	}
	
}
