package com.qihoo.gamecenter.sdk.wukong.pay.request;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 按订单号查询充值订单的状态（"0"处理中，"1"已到账），主线程回调。
 */
public class StatusRequest {

	public interface StatusCallback {
		void onStatus(StatusResult statusResult);
	}

	public static void request(Activity activity, String tradeNo, final StatusCallback callback) {
		HashMap params = new HashMap();
		params.put("trade_no", tradeNo);
		final StatusResult result = new StatusResult();
		PayResponse.request(activity, "/pay/order/status?", params, false, result, new Runnable() {
			@Override
			public void run() {
				callback.onStatus(result);
			}
		});
	}

	public static class StatusResult extends PayResponse {
		private StatusInfo statusInfo;

		@Override
		protected void parseData(JSONObject data) {
			statusInfo = new StatusInfo(data.optString("status", "0"), data.optString("msg"));
		}

		public StatusInfo getStatusInfo() {
			return statusInfo;
		}
	}

	public static class StatusInfo {
		private final String statusCode;
		private final String message;

		StatusInfo(String statusCode, String message) {
			this.statusCode = statusCode;
			this.message = message;
		}

		public String getStatusCode() {
			return statusCode;
		}

		public String getMessage() {
			return message;
		}
	}
}
