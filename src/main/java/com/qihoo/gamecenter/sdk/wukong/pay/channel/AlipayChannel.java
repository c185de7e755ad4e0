/*
 * Runs one Alipay payment from start to finish. pay records the activity and listener, then
 * requests an order from the server. On success it stores the trade number and passes the response
 * to handleOrder. handleOrder checks the order's pay info and, when it has a "success" status and
 * an order string, runs the Alipay PayTask on a new thread. That thread posts the raw result
 * string to the handler, which parses the result status and reports success, pending or failure to
 * the listener and the error reporter, while the paying flag keeps a second payment from starting
 * until the handler clears it.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView.PayResult;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView.PayViewListener;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequest;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequest.OrderCallback;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequest.OrderResponse;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequest.PayInfo;

import java.util.HashMap;
import java.util.Map;

public class AlipayChannel {

	/**
	 * Maps Alipay result status codes to the messages given to the listener; a code not listed
	 * here yields null.
	 */
	private static final Map resultMessages = new HashMap();

	private Activity activity;
	private PayViewListener listener;

	/**
	 * Set just before the pay thread starts and cleared when its result message arrives;
	 * handleOrder returns at once while it is true.
	 */
	boolean paying = false;
	/**
	 * Trade number from the successful order; passed to the listener on success or pending
	 * results, and checked in handleOrder to tell an order failure from a payment failure.
	 */
	String tradeNo = null;

	/**
	 * Created without a looper argument, so it is bound to the thread that builds this object, and
	 * results posted from the pay thread are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// result string returned by the Alipay pay thread
			case 2: {

				// Cleared first so a later order can be paid even when this result is empty or a
				// failure.
				paying = false;
				String strRet = (String) msg.obj;

				if (TextUtils.isEmpty(strRet)) {
					if (listener != null) {
						listener.onResult(PayResult.FAILURE, "", "支付失败，请稍后重试");
					}
					ErrorReporter
							.report(activity,
									"360sdk_wukong_alipay_fail",
									ErrorReporter
											.formatMessage("支付宝返回信息为空"));
					return;
				}

				WukongLog.info("AliPay", "strRet:", strRet);
				// Example: for a result containing resultStatus={9000}; the text after the prefix
				// is cut at "};", giving statusCode "9000". If the prefix is absent, statusCode
				// keeps the prefix text itself and so falls through to the failure branch.
				String statusCode = "resultStatus={";
				int iValue = strRet.indexOf(statusCode);
				if (iValue > -1) {
					String subStr = strRet.substring(iValue
							+ statusCode.length());
					iValue = subStr.indexOf("};");
					statusCode = subStr.substring(0, iValue);
					WukongLog.info("AliPay", "支付宝支付接口通知statusCode:" + statusCode);
				}

				String outTradeNo = "out_trade_no=\"";
				iValue = strRet.indexOf(outTradeNo);
				if (iValue > -1) {
					String subStr = strRet.substring(iValue
							+ outTradeNo.length());
					iValue = subStr.indexOf("\"");
					outTradeNo = subStr.substring(0, iValue);
				}

				// 9000 with success="true" reports LOCAL_SUCCESS with the success message; 9000
				// without it, and 8000, report LOCAL_SUCCESS with the pending message; any other
				// code reports FAILURE with its mapped message.
				if (statusCode.equals("9000")) {
					String success = "success=\"";
					iValue = strRet.indexOf(success);
					if (iValue > -1) {
						String subStr = strRet.substring(iValue
								+ success.length());
						iValue = subStr.indexOf("\"");
						success = subStr.substring(0, iValue);
					}
					WukongLog.info("AliPay", "success = ", success);
					if (success.equalsIgnoreCase("true")) {
						if (listener != null) {
							listener.onResult(PayResult.LOCAL_SUCCESS,
									tradeNo, (String) resultMessages.get("9000"));
							ErrorReporter
									.report(activity, "360sdk_wukong_alipay_success");
						}
					} else if (listener != null) {
						listener.onResult(PayResult.LOCAL_SUCCESS, tradeNo,
								(String) resultMessages.get("8000"));
					}
				} else if (statusCode.equals("8000")) {
					if (listener != null) {
						listener.onResult(PayResult.LOCAL_SUCCESS, tradeNo,
								(String) resultMessages.get("8000"));
					}
				} else if (listener != null) {
					listener.onResult(PayResult.FAILURE, "",
							(String) resultMessages.get(statusCode));
					ErrorReporter.report(activity, "360sdk_wukong_alipay_fail",
							ErrorReporter
									.formatMessage((String) resultMessages
											.get(statusCode)));
				}

			}
				break;

			default:
				break;
			}
		}
	};

	static {
		resultMessages.put("9000", "支付成功");
		resultMessages.put("8000", "支付结果确认中");
		resultMessages.put("4000", "系统异常");
		resultMessages.put("4001", "数据格式不正确");
		resultMessages.put("6001", "用户取消支付");
	}

	public void pay(final Activity activity, String fee, String body,
			final PayViewListener listener) {
		this.activity = activity;
		this.listener = listener;
		// onStart comes before the order request, and onFinish(true, "") comes as soon as the
		// order callback arrives, whatever its outcome.
		this.listener.onStart();

		OrderRequest.request(activity, fee, body, "zfb",
				new OrderCallback() {
					@Override
					public void onOrder(OrderResponse orderResponse) {
						AlipayChannel.this.listener.onFinish(true, "");

						if (!orderResponse.isSuccess()) {
							AlipayChannel.this.listener.onResult(PayResult.ORDER_FAILURE, "",
									orderResponse.getCode() + ", "
											+ orderResponse.getMessage());
							ErrorReporter.report(
									activity,
									"360sdk_wukong_alipay_fail",
									ErrorReporter.formatMessage(orderResponse
											.getMessage()));
						} else {
							// tradeNo must be set before handleOrder, which reads it to pick
							// ORDER_FAILURE or FAILURE.
							tradeNo = orderResponse.getTradeNo();
							handleOrder(orderResponse);
						}
					}
				});
	}

	public void handleOrder(OrderResponse orderResponse) {
		if (paying) {
			return;
		}

		if (orderResponse == null) {
			listener.onResult(PayResult.ORDER_FAILURE, "", "下单失败，请重新尝试");
			ErrorReporter.report(activity, "360sdk_wukong_alipay_fail",
					ErrorReporter.formatMessage("下单失败"));
		} else {
			PayInfo payInfo = orderResponse.getPayInfo();
			if (payInfo == null) {
				listener.onResult(PayResult.FAILURE, "",
						orderResponse.getErrorMessage());
				ErrorReporter.report(activity, "360sdk_wukong_alipay_fail",
						ErrorReporter.formatMessage(orderResponse
								.getErrorMessage()));
			} else {
				String status = payInfo.getStatus();
				final String payString = payInfo.getOrderString();
				// Payment starts only with both a "success" status and a non-empty order string;
				// otherwise an empty tradeNo gives ORDER_FAILURE with a retry message, and a set
				// tradeNo gives FAILURE with the order string as its message.
				if (!"success".equals(status)
						|| TextUtils.isEmpty(payString)) {
					listener.onResult(
							TextUtils.isEmpty(tradeNo) ? PayResult.ORDER_FAILURE
									: PayResult.FAILURE,
							"",
							TextUtils.isEmpty(tradeNo) ? "下单失败，请重新尝试"
									: payString);
					ErrorReporter.report(activity, "360sdk_wukong_alipay_fail",
							ErrorReporter.formatMessage(TextUtils
									.isEmpty(tradeNo) ? "下单失败，请重新尝试"
									: payString));
				} else {
					// Set on the calling thread before the worker starts, so a second handleOrder
					// call made meanwhile returns early.
					paying = true;

					new Thread() {
						@Override
						public void run() {

							handler.sendEmptyMessageDelayed(1, 1000);

							PayTask alipay = new PayTask(activity);

							// Runs synchronously and returns the result string, which is why it is
							// called off the handler's thread.
							String strRet = alipay.pay(payString);
							WukongLog.info("AliPay", "alipay_result:" + strRet);

							Message msg = new Message();
							// What 2 is the only code the handler acts on; the result string rides
							// in obj.
							msg.what = 2;
							msg.obj = strRet;
							handler.sendMessage(msg);

						}
					}.start();
				}
			}
		}
	}
}
