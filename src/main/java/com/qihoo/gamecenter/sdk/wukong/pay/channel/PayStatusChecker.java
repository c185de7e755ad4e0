/*
 * Polls the server for the outcome of a payment identified by a trade number and reports it to a
 * PayViewListener. checkStatus stores the activity, trade number and listener in fields, then
 * posts requestStatus to the main looper with a 3-second delay. requestStatus issues a
 * StatusRequest: a failed request is reported as FAILURE, and otherwise handleStatus maps the
 * status code. A pending status re-enters checkStatus, so the fields and retryCount carry over
 * from one round to the next on the same instance.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView.PayResult;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView.PayViewListener;
import com.qihoo.gamecenter.sdk.wukong.pay.request.StatusRequest;
import com.qihoo.gamecenter.sdk.wukong.pay.request.StatusRequest.StatusCallback;
import com.qihoo.gamecenter.sdk.wukong.pay.request.StatusRequest.StatusInfo;
import com.qihoo.gamecenter.sdk.wukong.pay.request.StatusRequest.StatusResult;
import com.qihoo.stat.QHStatDo;

public class PayStatusChecker {

	/**
	 * Incremented on every handleStatus call and never reset here; with the check retryCount < 5,
	 * the first four pending replies (counts 1 to 4) each schedule another query, and the fifth
	 * (count 5) reports failure.
	 */
	private int retryCount = 0;
	private PayViewListener listener;
	private Activity activity;
	private String tradeNo;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void checkStatus(final Activity activity, String tradeNo,
			final PayViewListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.tradeNo = tradeNo;
		// query after 3 s, without holding the main thread
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestStatus();
			}
		}, 3000);
	}

	private void requestStatus() {
		WukongLog.info("CheckPayStatus", "tradeNo:" + tradeNo);
		StatusRequest.request(activity, tradeNo, new StatusCallback() {
			@Override
			public void onStatus(StatusResult statusResult) {
				// A request-level failure carries no trade number; the listener gets "code,
				// message" text and the message is also logged as a stat event.
				if (!statusResult.isSuccess()) {
					PayStatusChecker.this.listener.onResult(PayResult.FAILURE, "", statusResult
							.getCode() + ", " + statusResult.getMessage());
					QHStatDo.event("360sdk_wukong_wxpay_fail", StatUtils.format(statusResult.getMessage()));
				} else {
					handleStatus(statusResult);
				}
			}
		});
	}

	public void handleStatus(StatusResult statusResult) {
		retryCount++;
		StatusInfo statusInfo = statusResult.getStatusInfo();
		String statusCode = statusInfo.getStatusCode();
		String message = statusInfo.getMessage();

		// parseInt throws NumberFormatException for a null or non-numeric code; only 0 (pending)
		// and 1 (paid) are handled specially, and every other number is reported as a failure with
		// a fixed message.
		switch (Integer.parseInt(statusCode)) {
		case 0:
			// still pending: query again, at most five times
			if (retryCount < 5) {
				checkStatus(activity, tradeNo, listener);
			} else {
				listener.onResult(PayResult.FAILURE, tradeNo, "充值失败");
			}
			break;
		case 1:
			listener.onResult(PayResult.SUCCESS, tradeNo, message);
			break;
		default:
			listener.onResult(PayResult.FAILURE, tradeNo, "充值失败");
			break;
		}
	}
}
