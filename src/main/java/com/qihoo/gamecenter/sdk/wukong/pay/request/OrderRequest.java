package com.qihoo.gamecenter.sdk.wukong.pay.request;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悟空充值下单：按金额、充值项与支付方式（zfb | weixin）下单，主线程回调订单号与
 * 支付宝订单串或微信（爱贝）支付数据。
 */
public class OrderRequest {

	public interface OrderCallback {
		void onOrder(OrderResponse orderResponse);
	}

	public static void request(Activity activity, String fee, String body, String payType,
			final OrderCallback callback) {
		HashMap params = new HashMap();
		params.put("fee", fee);
		params.put("body", body);
		params.put("paytype", payType);
		final OrderResponse response = new OrderResponse();
		PayResponse.request(activity, "/pay/order/create?", params, true, response, new Runnable() {
			@Override
			public void run() {
				callback.onOrder(response);
			}
		});
	}

	public static class OrderResponse extends PayResponse {
		private String tradeNo;
		private String errorMessage;
		private PayInfo payInfo;
		private PayData payData;

		@Override
		protected void parseData(JSONObject data) throws JSONException {
			tradeNo = data.optString("trade_no");
			errorMessage = data.optString("error_msg", "下单失败，请重新尝试");
			JSONObject info = data.optJSONObject("pay_info");
			if (info != null) {
				payInfo = new PayInfo(info.optString("status"), info.optString("order_string"));
			}
			JSONObject pay = data.optJSONObject("pay_data");
			if (pay != null) {
				payData = new PayData(pay.optString("result_code"), pay.optString("transid"),
						pay.optString("extra"), pay.optString("channel"));
			}
		}

		public String getTradeNo() {
			return tradeNo;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public PayInfo getPayInfo() {
			return payInfo;
		}

		public PayData getPayData() {
			return payData;
		}
	}

	/** 支付宝：status为"success"时orderString交给支付宝。 */
	public static class PayInfo {
		private final String status;
		private final String orderString;

		PayInfo(String status, String orderString) {
			this.status = status;
			this.orderString = orderString;
		}

		public String getStatus() {
			return status;
		}

		public String getOrderString() {
			return orderString;
		}
	}

	/** 微信：resultCode为"S"时用transId调起爱贝，channel为支付通道。 */
	public static class PayData {
		private final String resultCode;
		private final String transId;
		private final String extra;
		private final String channel;

		PayData(String resultCode, String transId, String extra, String channel) {
			this.resultCode = resultCode;
			this.transId = transId;
			this.extra = extra;
			this.channel = channel;
		}

		public String getResultCode() {
			return resultCode;
		}

		public String getTransId() {
			return transId;
		}

		public String getExtra() {
			return extra;
		}

		public String getChannel() {
			return channel;
		}
	}
}
