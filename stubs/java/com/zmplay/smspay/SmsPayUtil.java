/*
 * Stand-in for the zmplay SMS billing SDK: an order answers unpaid (-1) unless a test's own
 * call sets another result.
 */
package com.zmplay.smspay;

import android.content.Context;

public class SmsPayUtil {

	public interface SmsPayResultListener {
		void onPayResult(int resultCode, String resultMsg, String linkId, int pointId);
	}

	public static int nextResult = -1;

	public static void startNormalOrder(Context context, SmsPayResultListener listener, int index) {
		listener.onPayResult(nextResult, nextResult == 0 ? "paid" : "unpaid", null, index);
	}
}
