/*
 * Starts a payment through the "weixin" channel and reports every outcome to a PayViewListener.
 * pay places an order with OrderRequest; on success it stores the trade number and hands the
 * response to handleOrder, which launches IAppPay.startPay with payCallback when the pay data's
 * result code is "S". payCallback receives the payment outcome and checks the signed result
 * against an embedded RSA public key. Failures go to both the listener and ErrorReporter. The
 * activity, listener and tradeNo fields are set during pay and read later by handleOrder and the
 * callback, so pay must run first.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.utils.RSAHelper;
import com.qihoo.gamecenter.sdk.common.stat.ErrorReporter;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView.PayResult;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView.PayViewListener;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequest;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequest.OrderCallback;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequest.OrderResponse;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequest.PayData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

public class WeixinChannel {

	private Activity activity;
	private PayViewListener listener;

	boolean paying = false;
	String tradeNo = null;

	public void pay(final Activity activity, String fee, String body,
			final PayViewListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.listener.onStart();

		OrderRequest.request(activity, fee, body, "weixin",
				new OrderCallback() {
					@Override
					public void onOrder(OrderResponse orderResponse) {
						// onFinish runs for every order reply, before success is checked, so the
						// listener's start/finish pair always closes whether or not the order
						// succeeded.
						WeixinChannel.this.listener.onFinish(true, "");

						if (!orderResponse.isSuccess()) {
							WeixinChannel.this.listener.onResult(PayResult.ORDER_FAILURE, "",
									orderResponse.getCode() + ", "
											+ orderResponse.getMessage());
							ErrorReporter.report(
									WeixinChannel.this.activity,
									"360sdk_wukong_wxpay_fail",
									ErrorReporter.formatMessage(orderResponse
											.getMessage()));
						} else {
							// tradeNo is stored before handleOrder runs, because handleOrder and
							// payCallback pass it with success results and use its emptiness to
							// choose between ORDER_FAILURE and FAILURE.
							tradeNo = orderResponse.getTradeNo();
							handleOrder(orderResponse);
						}
					}
				});

	}

	public void handleOrder(OrderResponse orderResponse) {
		// When paying is true, handleOrder returns without any listener call.
		if (paying) {
			return;
		}

		if (orderResponse == null) {
			listener.onResult(PayResult.ORDER_FAILURE, "", "下单失败，请重新尝试");
			ErrorReporter.report(activity, "360sdk_wukong_wxpay_fail",
					ErrorReporter.formatMessage("下单失败"));
		} else {
			PayData payData = orderResponse.getPayData();
			if (payData == null) {
				listener.onResult(PayResult.FAILURE, "",
						orderResponse.getErrorMessage());
				ErrorReporter.report(activity, "360sdk_wukong_wxpay_fail",
						ErrorReporter.formatMessage(orderResponse
								.getErrorMessage()));
			} else {
				String resultCode = payData.getResultCode();
				if ("S".equals(resultCode)) {
					WukongLog.info("WeixinPay", "调用微信支付");
					String transId = payData.getTransId();
					payData.getExtra();
					String channel = payData.getChannel();
					// The query string handed to startPay is built from the transaction id
					// returned with the order.
					String transData = "transid=" + transId + "&appid=YOUR_APP_ID";
					// An empty channel value takes the same startPay path as IPAY_WEIXIN, while
					// HEEPAY_WEIXIN is reported as an unsupported channel.
					if (!TextUtils.isEmpty(channel)) {
						if (channel.equals("IPAY_WEIXIN")) {
							IAppPay.startPay(activity, transData, payCallback,
									403);
						} else if (channel.equals("HEEPAY_WEIXIN")) {
							listener.onResult(PayResult.FAILURE, tradeNo,
									"暂不支持其他通道支付");
						}
					} else {
						IAppPay.startPay(activity, transData, payCallback,
								403);
					}
				} else {
					// For a result code other than "S", an empty tradeNo is treated as an order
					// failure with a generic retry message, and otherwise as a payment failure
					// with the server message; ErrorReporter receives the same text.
					listener.onResult(
							TextUtils.isEmpty(tradeNo) ? PayResult.ORDER_FAILURE
									: PayResult.FAILURE,
							"",
							TextUtils.isEmpty(tradeNo) ? "下单失败，请重新尝试"
									: orderResponse.getMessage());
					ErrorReporter.report(activity, "360sdk_wukong_wxpay_fail",
							ErrorReporter.formatMessage(TextUtils
									.isEmpty(tradeNo) ? "下单失败，请重新尝试"
									: orderResponse.getMessage()));
				}
			}
		}
	}
	

	IPayResultCallback payCallback = new IPayResultCallback() {

		@Override
		public void onPayResult(int payCode, String sign, String resultInfo) {
			// payCode 0 goes on to signature checking, 4 is reported as LOCAL_SUCCESS with an
			// in-progress message, and any other code goes to handleFailure with resultInfo; the
			// log line after the switch runs for every code.
			switch (payCode) {
			case 0:
				// payment done: verify the signature of the result
				verifySign(sign);
				break;
			case 4:
				if (listener != null) {
					listener.onResult(PayResult.LOCAL_SUCCESS, tradeNo,
							"支付进行中");
				}
				break;
			default:
				handleFailure(payCode, resultInfo);
				break;
			}

			WukongLog.info("WeixinPay", "requestCode:" + payCode + ",signvalue:" + sign
					+ ",resultInfo:" + resultInfo);
		}

		private void handleFailure(int errorCode, String errorInfo) {
			WukongLog.info("WeixinPay", "failure pay, callback cp errorinfo : "
					+ errorCode + "," + errorInfo);
			if (listener != null) {
				listener.onResult(PayResult.FAILURE, "", errorInfo);
				ErrorReporter.report(activity, "360sdk_wukong_wxpay_fail",
						ErrorReporter.formatMessage(errorInfo));
			}
		}

		private void verifySign(String sign) {
			WukongLog.info("WeixinPay", "sign = " + sign);
			if (TextUtils.isEmpty(sign)) {
				WukongLog.info("WeixinPay", "pay success,but it's signValue is null");
				if (listener != null) {
					listener.onResult(PayResult.FAILURE, "", "支付失败，请稍后重试");
					ErrorReporter.report(activity, "360sdk_wukong_wxpay_fail",
							ErrorReporter.formatMessage("没有签名"));
				}
			} else {
				boolean isSuc = false;
				// Any exception from parsing or RSA verification leaves isSuc false, so malformed
				// input is reported the same way as a bad signature.
				try {
					isSuc = verifySignature(sign);
				} catch (Exception exp) {
				}

				if (isSuc) {
					/** 支付成功 */
					if (listener != null) {
						// Success here is judged only from the locally verified signature, hence
						// LOCAL_SUCCESS together with the stored tradeNo.
						listener.onResult(PayResult.LOCAL_SUCCESS, tradeNo, "");
						ErrorReporter.report(activity,
								"360sdk_wukong_wxpay_success");
					}
				} else {
					/** 验签失败 */
					if (listener != null) {
						listener.onResult(PayResult.FAILURE, "", "支付失败，请稍后重试");
						ErrorReporter
								.report(activity, "360sdk_wukong_wxpay_fail",
										ErrorReporter
												.formatMessage("pay success,sign error"));
					}
				}
			}
		}

		// Expects signValue in the form
		// "transdata=<url-encoded>&sign=<url-encoded>&signtype=<type>", in that order. For
		// example, "transdata=a%3D1&sign=xyz&signtype=RSA" yields transdata "a=1", sign "xyz" and
		// signtype "RSA". If a marker is missing, indexOf returns -1 and substring throws, and
		// verifySign catches that.
		private boolean verifySignature(String signValue)
				throws UnsupportedEncodingException, InvalidKeyException,
				NoSuchAlgorithmException, SignatureException,
				InvalidKeySpecException {
			boolean ret = true;

			String transdata = "transdata=";
			int t_pos = signValue.indexOf("&sign=");
			transdata = URLDecoder.decode(signValue.substring(
					transdata.length(), t_pos));
			String sign = "&sign=";
			String signtype = "&signtype=";

			int signtypePos = signValue.indexOf(signtype);
			sign = URLDecoder.decode(signValue.substring(
					t_pos + sign.length(), signtypePos));
			signtype = signValue.substring(signtypePos
					+ signtype.length());

			String cpayPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk/d5/LVLLX//7bd/sQmPnmqKhBGrMivsxeuZ6K2La2/bQXB+3nxQ4JCS1uYfhyxEhaP/ZLoJHK+x9mjY/l//T8sSqiD4eoHJ91GweZrzKMXd2t0hd/cCVc0inH0VQzArkke95dDNU2tZ9Q2SiOpm5AjzS7706GBXdnTeQ7vhw8QIDAQAB";
			// The check passes only when signtype is exactly "RSA" and RSAHelper.verify accepts
			// the decoded transdata and signature under the embedded key; both kinds of failure
			// log the same message.
			if (!signtype.equals("RSA")
					|| !RSAHelper.verify(transdata, cpayPublicKey, sign)) {
				ret = false;
				WukongLog.info("WeixinPay", "wrong type");
			}
			return ret;
		}
	};
}
