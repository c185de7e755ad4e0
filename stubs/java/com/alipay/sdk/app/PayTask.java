/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android, not on Maven Central): no
 * Alipay app or cashier. pay(orderInfo) blocks like the real one (call it off the main thread) and
 * answers "cancelled" (resultStatus 6001) unless a test has set the next answer with setNextResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String nextStatus;
	private static boolean nextSuccess;

	public PayTask(Activity activity) {
	}

	/** The next pay() answers this resultStatus; success adds success="true" to the result. */
	public static synchronized void setNextResult(String resultStatus, boolean success) {
		nextStatus = resultStatus;
		nextSuccess = success;
	}

	public String pay(String orderInfo) {
		String status;
		boolean success;
		synchronized (PayTask.class) {
			status = nextStatus;
			success = nextSuccess;
			nextStatus = null;
		}
		if (status == null) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		return "resultStatus={" + status + "};memo={};result={" + orderInfo + (success ? "&success=\"true\"" : "") + "}";
	}
}
