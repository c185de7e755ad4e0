/*
 * Stand-in for the pamla SMS pay SDK: a singleton that records the ids it is initialised with.
 */
package cn.pamla.pay.sms;

import android.content.Context;

public class SmsPay {

	private static SmsPay sInstance;

	public String appId;
	public String channel;

	public static synchronized SmsPay getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SmsPay();
		}
		return sInstance;
	}

	public void initSDK(String appId, String channel, Object listener) {
		this.appId = appId;
		this.channel = channel;
	}
}
