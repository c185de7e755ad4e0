/*
 * Stand-in for the iapppay SDK's entry IAppPay (vendor jar; no WeChat pay here): startPay answers its
 * callback on the main thread with "cancelled" (code 2) unless a test has set the next answer.
 */
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {

	public static final int PAY_CANCEL = 2;

	private static Object[] next;

	/** The next startPay answers (code, signValue, resultInfo). */
	public static synchronized void setNextResult(int code, String signValue, String resultInfo) {
		next = new Object[] { code, signValue, resultInfo };
	}

	public static void startPay(Activity activity, String transData, final IPayResultCallback callback, int payType) {
		final Object[] answer;
		synchronized (IAppPay.class) {
			answer = next != null ? next : new Object[] { PAY_CANCEL, null, "支付取消" };
			next = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult((Integer) answer[0], (String) answer[1], (String) answer[2]);
			}
		});
	}
}
