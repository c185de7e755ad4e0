/*
 * Places an order with a server and, when the reply carries payment data, runs the Alipay PayTask
 * on a worker thread, then parses its result string on the handler and reports the outcome to the
 * listener. pay2 stores the activity and listener in fields that runPayTask and the handler read
 * later. The paying flag rejects a second runPayTask until message 2 clears it. orderId comes from
 * the server reply and is passed to the listener on SUCCESS and ONGOING.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.PayCallback;
import com.qihoo.gamecenter.sdk.pay.PayCallback.PayStatus;
import com.qihoo.gamecenter.sdk.pay.paytype.PayLogger;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 调用支付宝支付步骤：
 * 1.调用pay2,用json数据请求服务端获取支付宝返回订单，同时拿到orderID
 * 2.拿到支付宝返回的订单，调用runPayTask支付
 * 3.runPayTask中可获得支付状态，在handleMessage中处理
 */
public class AlipayPayer {
    /**
     * Maps Alipay resultStatus codes to text; the handler reads only the 9000 and 8000 entries, as
     * listener messages.
     */
    private final static Map statusMessages = new HashMap<String, String>();

    static {
        statusMessages.put("9000", "支付成功");
        statusMessages.put("8000", "支付结果确认中");
        statusMessages.put("4000", "系统异常");
        statusMessages.put("4001", "数据格式不正确");
        statusMessages.put("6001", "用户中途取消支付操作");
    }

    private PayCallback.Listener payListener;
    private Activity activity;
    /**
     * Set in runPayTask and cleared only when message 2 is handled, so at most one PayTask runs at
     * a time.
     */
    boolean paying = false;
    /**
     * Filled from the server's "order_id"; each order reply that reaches a marker branch
     * overwrites it.
     */
    String orderId = null;
    String paymentData;

    public AlipayPayer() {
    }

    /**
     * The fields are set before the task starts so that the callback and handler report to this
     * call's listener; jsonString goes unchanged to PayConfigLoadTask.execute.
     */
    public void pay2(final Activity activity, String jsonString, final PayCallback.Listener payListener) {
        this.activity = activity;
        this.payListener = payListener;

        PayConfigLoadTask payConfigLoadTask = new PayConfigLoadTask(activity, new HttpCallback() {
            @Override
            public void onResult(int resultCode, String resultMessage, JSONObject jsonRet) {
                // A nonzero resultCode means the request itself failed; it is reported as LOCERROR
                // and logged as a fail event.
                if (resultCode != 0) {
                    AlipayPayer.this.payListener.onResult(PayStatus.LOCERROR, "",resultMessage);
                    QHStatDo.event("360sdk_alipay_fail", StatUtils.buildParams(resultMessage));
                } else if (jsonRet != null) {
                    PayLogger.log("QiHooPayAlipay", "json:"+jsonRet.toString());
                    final String jsonRetString = jsonRet.toString();
                    // These are substring tests on the whole JSON text, so a "paydata" and "code"
                    // anywhere, even inside a value, select this branch, and it is checked before
                    // "error_code".
                    if(jsonRetString.indexOf("paydata")>=0&&jsonRetString.indexOf("code")>=0){
                        //返回是paydata时
                        final String code = jsonRet.optString("code");
                        final String paydata = jsonRet.optString("paydata");
                        orderId = jsonRet.optString("order_id");

                        // Alipay is only called when code is exactly "success" and paydata is
                        // non-empty; paydata is kept in paymentData.
                        if ("success".equals(code) && !TextUtils.isEmpty(paydata)) {
                            PayLogger.log("QiHooPayAlipay", "下单成功：准备调用支付宝");
                            paymentData = paydata;
                            runPayTask(paymentData);
                        } else {
                            PayLogger.log("QiHooPayAlipay", "下单失败：orderId="+orderId+"，paydata="+paydata);
                            QHStatDo.event("360sdk_alipay_fail",StatUtils.buildParams(paydata));
                            // With no order_id the listener gets ORDER_FAILURE and the generic
                            // order text; with one it gets FAILURE and paydata as the message.
                            AlipayPayer.this.payListener.onResult(TextUtils.isEmpty(orderId)?PayStatus.ORDER_FAILURE:PayStatus.FAILURE,"", TextUtils.isEmpty(orderId) ?
                                    ResourceStrings.get(ResourceStrings.StringKey.order_num_achieve_fail):paydata);
                        }
                    }else if(jsonRetString.indexOf("error_code")>=0){
                        //返回是0时，通知成功
                        final int errCode = jsonRet.optInt("error_code", Integer.MAX_VALUE);
                        final String errMsg = jsonRet.optString("error");

                        // optInt yields Integer.MAX_VALUE when error_code is missing or not a
                        // number, so that case falls to the else branch. Example:
                        // {"error_code":0,"order_id":"A1"} reports SUCCESS with "A1" and Alipay is
                        // not called.
                        if (errCode == 0) {
                            orderId = jsonRet.optString("order_id");
                            if (!TextUtils.isEmpty(orderId)){
                                //通知成功
                                PayLogger.log("QiHooPayAlipay", "下单成功：不必调用支付宝");
                                AlipayPayer.this.payListener.onResult(PayStatus.SUCCESS,orderId,"");
                            }
                            else {
                                PayLogger.log("QiHooPayAlipay", "下单失败：errCode="+0+",orderId="+orderId+"errMsg:"+errMsg);
                                QHStatDo.event("360sdk_alipay_fail",StatUtils.buildParams(errCode+":"+errMsg));
                                // orderId is empty in this branch, so the ternaries always pick
                                // ORDER_FAILURE and the generic order text.
                                AlipayPayer.this.payListener.onResult(TextUtils.isEmpty(orderId)?PayStatus.ORDER_FAILURE:PayStatus.FAILURE,"", TextUtils.isEmpty(orderId) ?
                                        ResourceStrings.get(ResourceStrings.StringKey.order_num_achieve_fail):errMsg);
                            }

                        }else{
                            PayLogger.log("QiHooPayAlipay", "下单失败");
                            QHStatDo.event("360sdk_alipay_fail", StatUtils.buildParams(errCode + ":" + errMsg));
                            // Nonzero codes map to statuses: 400 and 4009909 give ORDER_FAILURE
                            // with the server's "error" text; 4010201/4010202 give TOKEN_INVALID;
                            // 4009911–4009914 give QT_INVALID; anything else gives ORDER_FAILURE
                            // with errMsg.
                            if (400 == errCode || 4009909 == errCode) {
                                AlipayPayer.this.payListener.onResult(PayStatus.ORDER_FAILURE, "", jsonRet.optString(
                                        "error"));
                            } else if (4010201 == errCode || 4010202 == errCode) {
                                AlipayPayer.this.payListener.onResult(PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
                            } else if (4009911 == errCode || 4009912 == errCode || 4009914 == errCode || 4009913 == errCode) {
                                AlipayPayer.this.payListener.onResult(PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                            } else {
                                AlipayPayer.this.payListener.onResult(PayStatus.ORDER_FAILURE, "", errMsg);
                            }
                        }
                    } else {
                        // The reply has neither marker set, so it is treated as a failed order.
                        AlipayPayer.this.payListener.onResult(PayStatus.ORDER_FAILURE, "", ResourceStrings.get(ResourceStrings.StringKey.order_num_achieve_fail));
                    }

                } else {
                    // resultCode was 0 but no JSON came back.
                    AlipayPayer.this.payListener.onResult(PayStatus.ORDER_FAILURE, "", ResourceStrings.get(ResourceStrings.StringKey.order_num_achieve_fail));
                }
            }
        });
        payConfigLoadTask.execute(jsonString);
    }

    /**
     * Calls made while paying is true are dropped silently, with no callback.
     */
    public void runPayTask(final String payData) {
        if (!paying) {
            PayLogger.log("QiHooPayAlipay", "支付宝支付接口支付接口调用runAliPayTask");
            paying = true;
            new Thread() {
                @Override
                public void run() {
                    // Queued before the blocking pay call, so about one second later the handler
                    // tells the listener the payment UI is prepared, even while pay is still
                    // running.
                    handler.sendEmptyMessageDelayed(1, 1000);
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(activity);
                    // 调用支付接口
                    String result = alipay.pay(payData);
                    // 构造回调Message，发送给Handler，处理支付宝客户端的结果通知
                    Message msg = new Message();
                    // what = 2 carries the raw Alipay result string back to the handler's thread.
                    msg.what = 2;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this AlipayPayer, which must have one; both messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Unlike the result paths, payListener is not null-checked here.
                    payListener.onPrepared(true, "");
                }
                break;

                case 2: {
                    // Cleared before parsing, so runPayTask accepts a new payment once any result
                    // has arrived.
                    paying = false;
                    String strRet = (String) msg.obj;//获得的数据类型是string
                    if (!TextUtils.isEmpty(strRet)) {
                        PayLogger.log("QiHooPayAlipay", "支付宝支付接口通知result:" + strRet);
                        // The status sits between "resultStatus={" and the next "};". Example:
                        // "resultStatus={9000};memo={}..." gives "9000". If the marker is absent,
                        // statusCode keeps the marker text, which matches neither 9000 nor 8000.
                        String statusCode = "resultStatus={";
                        String tradeNo = "out_trade_no=\"";
                        int key = strRet.indexOf(statusCode);
                        if (key > -1) {
                            int start = key + statusCode.length();
                            statusCode = strRet.substring(start, strRet.indexOf("};", start));
                            PayLogger.log("QiHooPayAlipay", "支付宝支付接口通知statusCode:" + statusCode);
                        }
                        String tradeNoVal = null;
                        key = strRet.indexOf(tradeNo);
                        if (key > -1) {
                            int start = key + tradeNo.length();
                            // The value runs up to the next double quote; it is only logged.
                            tradeNoVal = strRet.substring(start, strRet.indexOf("\"", start));
                        }
                        PayLogger.log("QiHooPayAlipay", "tradeNo = ", TextUtils.isEmpty(tradeNoVal) ? "" : tradeNoVal);

                        if (statusCode.equals("9000")) {
                            String successFlagStr = "success=\"";
                            // The default is the marker text, not "true", so a result without a
                            // success flag is reported as FAILURE.
                            String successFlag = successFlagStr;
                            key = strRet.indexOf(successFlagStr);
                            if (key > -1) {
                                int start = key + successFlagStr.length();
                                successFlag = strRet.substring(start, strRet.indexOf("\"", start));
                            }
                            PayLogger.log("QiHooPayAlipay", "success = ", successFlag);

                            // "true" is compared ignoring case, so "TRUE" also counts as success.
                            if (successFlag.equalsIgnoreCase("true")) {
                                QHStatDo.event("360sdk_alipay_success", StatUtils.buildContextParams(activity));
                                if (payListener != null) {
                                    payListener.onResult(PayCallback.PayStatus.SUCCESS, orderId, (String) statusMessages.get("9000"));
                                }
                            } else if (payListener != null) {
                                payListener.onResult(PayCallback.PayStatus.FAILURE, "", ResourceStrings.get(ResourceStrings.StringKey.retry_for_recharge_order));
                            }
                        } else if(statusCode.equals("8000")){
                            if (payListener != null) {
                                // 8000 means Alipay has not confirmed the result yet; ONGOING is
                                // reported with the order id so the caller can check later.
                                payListener.onResult(PayCallback.PayStatus.ONGOING, orderId, (String) statusMessages.get("8000"));
                            }
                        } else{
                            // Every other status, including 4000 and 6001, is reported as FAILURE
                            // with the retry text; the stat event records the order id and the raw
                            // result.
                            QHStatDo.event("360sdk_alipay_fail", StatUtils.buildParams("orderId:" + orderId + strRet));
                            if (payListener != null) {
                                payListener.onResult(PayCallback.PayStatus.FAILURE,
                                        "",
                                        ResourceStrings.get(ResourceStrings.StringKey.retry_for_recharge_order)
                                );
                            }
                        }
                    } else {
                        // A null or empty result from pay is treated as a failure.
                        PayLogger.log("QiHooPayAlipay", "支付宝支付接口支付接口通知result:TextUtils.isEmpty(strRet)==true");
                        QHStatDo.event("360sdk_alipay_fail", StatUtils.buildParams("orderId:" + orderId));
                        if (payListener != null) {
                            payListener.onResult(PayCallback.PayStatus.FAILURE,
                                    "",
                                    ResourceStrings.get(ResourceStrings.StringKey.retry_for_recharge_order)
                            );
                        }
                    }
                }
                break;
                // Other message codes are ignored.
                default: {
                    break;
                }
            }
        }
    };


}
