/*
 * Places a payment order through PayConfigLoadTask, reads the order response, and sends the
 * returned pay data to one of three paths, chosen by channel_type: the IAppPay SDK, a Heepay
 * activity, or a web page shown in a container activity. Every outcome reaches the caller through
 * PayCallback.Listener. requestPay must run first, because it stores the activity and listener in
 * fields that startWeixinPay and payResultCallback later read. The orderId field is filled from
 * the order response and is passed on in SUCCESS and ONGOING reports.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.utils.RSAHelper;
import com.calnolor.heepay.ui.activity.WelcomeActivity;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorTips;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.pay.PayCallback;
import com.qihoo.gamecenter.sdk.pay.component.PayComponentManager;
import com.qihoo.gamecenter.sdk.pay.paytype.PayLogger;
import com.qihoo.stat.QHStatDo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPay {

    private Activity activity;
    private PayCallback.Listener payCallback;

    boolean payStarted = false;
    String payData;
    /**
     * Stays null until an order response is parsed. After that, optString makes it "" when
     * order_id is absent, so TextUtils.isEmpty covers both cases.
     */
    String orderId = null;

    /**
     * Receives the IAppPay result after startPay. Code 0 goes through signature verification, code
     * 4 is reported as ONGOING, and every other code is a failure. The log line runs after the
     * switch, whatever the branch.
     */
    IPayResultCallback payResultCallback = new IPayResultCallback() {
        @Override
        public void onPayResult(int resultCode, String signValue,
                                String resultInfo) {
            switch (resultCode) {
                // paid, signature still has to be checked
                case 0:
                    // A result code of 0 alone is never reported as SUCCESS; verifySign decides
                    // between SUCCESS and FAILURE.
                    verifySign(signValue);
                    break;
                // payment in progress
                case 4:
                    if (payCallback != null) {
                        payCallback.onResult(PayCallback.PayStatus.ONGOING, orderId, "支付进行中");
                    }
                    break;
                default:
                    reportFailure(resultCode, resultInfo);
                    break;
            }
            PayLogger.logInfo("QiHooPayWeixin", "requestCode:" + resultCode + ",signvalue:" + signValue + ",resultInfo:" + resultInfo);
        }

        // Failures carry an empty order id and pass the SDK's resultInfo through unchanged as the
        // message.
        private void reportFailure(int resultCode, String resultInfo) {
            PayLogger.logInfo("QiHooPayWeixin", "failure pay, callback cp errorinfo : " + resultCode + "," + resultInfo);
            QHStatDo.event("360sdk_weixin_fail", StatUtils.toStatString("orderId:" + orderId + ";resultCode:" + resultCode + " " + resultInfo));
            if (payCallback != null) {
                payCallback.onResult(PayCallback.PayStatus.FAILURE, "", resultInfo);
            }
        }

        /**
         * 对充值返回的签名值进行验证，对订单信息
         */
        private void verifySign(String signValue) {
            // Stays false if verifySignature throws, so any parsing or crypto exception ends in
            // the same failure report as a bad signature.
            boolean verified = false;
            PayLogger.logDebug("QiHooPayWeixin", "sign = " + signValue);
            if (TextUtils.isEmpty(signValue)) {
                PayLogger.logInfo("QiHooPayWeixin", "pay success,but it's signValue is null");
                QHStatDo.event("360sdk_weixin_fail", StatUtils.toStatString("没有签名值"));
                if (payCallback != null) {
                    payCallback.onResult(PayCallback.PayStatus.FAILURE, "", ResourceStrings.getString(ResourceStrings.StringKey.retry_for_recharge_order));
                }
            } else {
                try {
                    verified = verifySignature(signValue);
                } catch (Exception e) {
                }
                if (verified) {
                    QHStatDo.event("360sdk_weixin_success", StatUtils.toStatString(activity));
                    if (payCallback != null) {
                        payCallback.onResult(PayCallback.PayStatus.SUCCESS, orderId, "");
                    }
                } else {
                    QHStatDo.event("360sdk_weixin_fail", StatUtils.toStatString("签名错误"));
                    if (payCallback != null) {
                        payCallback.onResult(PayCallback.PayStatus.FAILURE, "", ResourceStrings.getString(ResourceStrings.StringKey.retry_for_recharge_order));
                    }
                }
            }
        }

        // Expects resp in the form "transdata=<encoded>&sign=<encoded>&signtype=<type>". For
        // example, "transdata=a%3D1&sign=xyz&signtype=RSA" gives data "a=1", sign "xyz" and type
        // "RSA". If "&sign=" or "&signtype=" is missing, indexOf returns -1 and substring throws,
        // and verifySign catches that.
        private boolean verifySignature(String resp)
                throws UnsupportedEncodingException, InvalidKeyException,
                NoSuchAlgorithmException, SignatureException,
                InvalidKeySpecException {
            boolean verifySign;
            int n1 = resp.indexOf("&sign=");
            int n2 = resp.indexOf("&signtype=");

            // Skips a fixed number of characters equal to the length of "transdata=". The prefix
            // text itself is not checked.
            String data = resp.substring("transdata=".length(), n1);
            // The one-argument URLDecoder.decode uses the platform default charset.
            data = URLDecoder.decode(data);
            String sign = resp.substring(n1 + "&sign=".length(), n2);
            sign = URLDecoder.decode(sign);
            String type = resp.substring(n2 + "&signtype=".length());
            // Only signtype "RSA" can pass. Any other type is logged and returns false without
            // checking the signature.
            if (type.equals("RSA")) {

                String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk/d5/LVLLX//7bd/sQmPnmqKhBGrMivsxeuZ6K2La2/bQXB+3nxQ4JCS1uYfhyxEhaP/ZLoJHK+x9mjY/l//T8sSqiD4eoHJ91GweZrzKMXd2t0hd/cCVc0inH0VQzArkke95dDNU2tZ9Q2SiOpm5AjzS7706GBXdnTeQ7vhw8QIDAQAB";
                // RSAHelper.verify checks the decoded transdata against the decoded sign, using
                // the public key embedded above.
                verifySign = RSAHelper.verify(data, publicKey, sign);
                if (!verifySign) {
                    PayLogger.logInfo("QiHooPayWeixin", "wrong type ");
                    return false;
                }
            } else {
                PayLogger.logInfo("QiHooPayWeixin", "wrong type ");
                verifySign = false;
            }
            return verifySign;
        }
    };

    /**
     * Static, so any activity can call it. With no network it shows a toast and returns without
     * starting anything. Any exception from the reflective lookup or the launch is only logged; no
     * PayCallback is issued here.
     */
    public static void openWeixinWebPay(final Activity activity, boolean isLandscape, String url) {
        if (!HttpParams2.isNetworkConnected((Context) activity)) {
            ToastUtil.showToast(activity, ErrorTips.getTip(ErrorTips.ErrorType.network_not_connected));
            return;
        }

        try {
            // The container activity is found by class name at runtime and started by explicit
            // class name inside the caller's own package.
            final Class<?> cls = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            if (cls != null) {
                Intent intent = new Intent();
                intent.putExtra("function_code", 263);
                intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "微信支付");
                intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
                intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
                intent.putExtra("screen_orientation", isLandscape);
                intent.putExtra("is_in_sdk_call", true);
                intent.setClassName(activity.getPackageName(), cls.getName());
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            LoginLog.logWarnWithError("QiHooPayWeixin", "", e);
        }
    }

    /**
     * Passes the trade id as "tid" and the trade code as "bn". The result comes back to the
     * activity's onActivityResult with request code 262144, not to payResultCallback.
     */
    private void startHeepayActivity(String tradeId, String tradeCode) {
        Bundle bundle = new Bundle();
        bundle.putString("tid", tradeId);
        // Heepay agent id (placeholder)
        bundle.putInt("aid", Integer.parseInt("0000000"));
        bundle.putString("bn", tradeCode);
        Intent intent = new Intent(activity, WelcomeActivity.class).putExtras(bundle);
        activity.startActivityForResult(intent, 262144);
    }

    /**
     * go to pay sdk to pay something
     */
    public void requestPay(
            Activity activity,
            String orderInfo,
            PayCallback.Listener payCallback) {
        // Both fields are overwritten on every call, so later callbacks always use the activity
        // and listener from the most recent requestPay.
        this.activity = activity;
        this.payCallback = payCallback;
        PayConfigLoadTask task = new PayConfigLoadTask(this.activity, new HttpCallback() {
            @Override
            public void onResult(int code, String msg, JSONObject data) {
                // A nonzero transport code is reported as LOCERROR with the task's message, before
                // data is looked at.
                if (code != 0) {
                    payCallback.onResult(PayCallback.PayStatus.LOCERROR, "", msg);
                    QHStatDo.event("360sdk_weixin_fail", StatUtils.toStatString(msg));
                } else if (data != null) {
                    PayLogger.logInfo("QiHooPayWeixin", "下单请求结果：" + data.toString());
                    String payjson = data.toString();

                    // Checks substrings of the whole serialized JSON, not keys. Because
                    // "error_code" contains "code", a response holding both error_code and paydata
                    // takes this branch rather than the error_code one.
                    if (payjson.indexOf("paydata") >= 0 && payjson.indexOf("code") >= 0) {
                        String code_new = data.optString("code");
                        String paydata = data.optString("paydata");
                        orderId = data.optString("order_id");
                        // Only code "S" with nonempty paydata continues to payment. The raw
                        // paydata is kept in payData and handed to startWeixinPay.
                        if ("S".equals(code_new) && !TextUtils.isEmpty(paydata)) {
                            // 下单继续
                            PayLogger.logInfo("QiHooPayWeixin", "下单成功：准备调用微信支付");
                            payData = paydata;
                            startWeixinPay(paydata);
                        } else {
                            //下单失败
                            PayLogger.logInfo("QiHooPayWeixin", "下单失败：orderId=" + orderId + "，paydata=" + paydata);
                            QHStatDo.event("360sdk_weixin_fail", StatUtils.toStatString(paydata));
                            // With no order_id the status is ORDER_FAILURE with a generic string.
                            // With an order_id it is FAILURE, and the paydata text is used as the
                            // message.
                            payCallback.onResult(
                                    TextUtils.isEmpty(orderId) ? PayCallback.PayStatus.ORDER_FAILURE : PayCallback.PayStatus.FAILURE,
                                    "",
                                    TextUtils.isEmpty(orderId) ? ResourceStrings.getString(ResourceStrings.StringKey.order_num_achieve_fail) : paydata
                            );
                        }

                    } else if (payjson.indexOf("error_code") >= 0) {
                        // A missing error_code defaults to Integer.MAX_VALUE, so it can never be
                        // taken for the success value 0.
                        int errCode = data.optInt("error_code", Integer.MAX_VALUE);
                        String errMsg = data.optString("error");
                        // error_code 0 with an order_id is reported as SUCCESS at once, and no
                        // payment screen is started.
                        if (errCode == 0) {
                            orderId = data.optString("order_id");
                            if (!TextUtils.isEmpty(orderId)) {
                                PayLogger.logInfo("QiHooPayWeixin", "下单成功：不必调用");
                                payCallback.onResult(PayCallback.PayStatus.SUCCESS, orderId, "");

                            } else {
                                //下单失败
                                PayLogger.logInfo("QiHooPayWeixin", "下单失败：errCode=" + errCode + ",orderId=" + orderId + "errMsg:" + errMsg);
                                QHStatDo.event("360sdk_weixin_fail", StatUtils.toStatString(errCode + ":" + errMsg));
                                payCallback.onResult(
                                        TextUtils.isEmpty(orderId) ? PayCallback.PayStatus.ORDER_FAILURE : PayCallback.PayStatus.FAILURE,
                                        "",
                                        TextUtils.isEmpty(orderId) ? ResourceStrings.getString(ResourceStrings.StringKey.order_num_achieve_fail) : errMsg
                                );
                            }

                        } else {
                            //下单失败
                            PayLogger.logInfo("QiHooPayWeixin", "下单失败");
                            QHStatDo.event("360sdk_weixin_fail", StatUtils.toStatString(errCode + ":" + errMsg));

                            // Codes 4009911 to 4009914 map to QT_INVALID, 4010201 and 4010202 to
                            // TOKEN_INVALID, and every other nonzero code to ORDER_FAILURE with
                            // the server's error text.
                            if (errCode == 4009911 || errCode == 4009912 ||
                                    errCode == 4009914 || errCode == 4009913) {
                                payCallback.onResult(PayCallback.PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                            } else if (errCode == 4010201 ||
                                    errCode == 4010202) {
                                payCallback.onResult(PayCallback.PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
                            } else if (errCode == 400 || errCode == 4009909) {
                                payCallback.onResult(PayCallback.PayStatus.ORDER_FAILURE, "", data.optString("error"));
                            } else {
                                payCallback.onResult(PayCallback.PayStatus.ORDER_FAILURE, "", errMsg);
                            }
                        }
                    }


                } else {
                    // Reached when code is 0 but data is null. It is reported as ORDER_FAILURE
                    // with an empty message.
                    PayLogger.logInfo("QiHooPayWeixin", "下单失败");
                    QHStatDo.event("360sdk_weixin_fail", StatUtils.toStatString(""));
                    // 下单失败
                    payCallback.onResult(PayCallback.PayStatus.ORDER_FAILURE, "", "");
                }
            }
        });
        // Sends orderInfo through the task; the order response arrives in the HttpCallback above.
        task.execute(orderInfo);
    }

    /**
     * 启动微信支付
     */
    public void startWeixinPay(String payinfo) {
        // If payinfo is not valid JSON, the error is only logged and every field stays "".
        // channelType is then empty, so control falls through to the IAppPay branch with an empty
        // transid.
        PayLogger.logInfo("QiHooPayWeixin", "调用微信支付接口+orderInfo:" + payinfo);
        JSONObject jsonObj = null;
        String transid = "";
        String bankTradeCode = "";
        String innerTradeCode = "";
        String channelType = "";
        String wapPayUrl = "";
        try {
            jsonObj = new JSONObject(payinfo);
            if (jsonObj != null) {
                transid = jsonObj.optString("bank_trade_code");
                bankTradeCode = transid;
                innerTradeCode = jsonObj.optString("inner_trade_code");
                channelType = jsonObj.optString("channel_type");
                wapPayUrl = jsonObj.optString("url");
            }
        } catch (JSONException e) {
            PayLogger.logError("QiHooPayWeixin", e.toString());
        }
        // For example, bank_trade_code "T1" gives "transid=T1&appid=IAPPPAY_APP_ID". The same
        // value is used as the Heepay trade id.
        String orderInfo = "transid=" + transid + "&appid=IAPPPAY_APP_ID";
        if (!TextUtils.isEmpty(channelType)) {
            if (channelType.equals("IPAY_WEIXIN")) {
                // PayComponentManager.INSTANCE.release() is called before control passes to
                // IAppPay on this path only; the fallback at the end skips it.
                PayComponentManager.INSTANCE.release();
                IAppPay.startPay(activity, orderInfo, payResultCallback, 403);
            } else if (channelType.equals("HEEPAY_WEIXIN")) {
                // The Heepay paths report ONGOING right away, because their final result does not
                // come through payResultCallback.
                payCallback.onResult(PayCallback.PayStatus.ONGOING, orderId, "支付进行中");
                startHeepayActivity(bankTradeCode, innerTradeCode);
            } else if (channelType.equals("HEEPAY_WEIXIN_WAP")) {
                payCallback.onResult(PayCallback.PayStatus.ONGOING, orderId, "支付进行中");
                // The "weixin_wap_pay" preference is set before the URL is checked, so with an
                // empty url the flag is stored and ONGOING is reported, but no page opens.
                PrefsHelper.putBoolean(activity, "weixin_wap_pay", true);
                if(!wapPayUrl.isEmpty()){
                    // Landscape is read from the activity's current configuration at the moment of
                    // the call.
                    openWeixinWebPay(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, wapPayUrl);
                }
            }
        } else {
            // An empty channel_type, including the JSON parse failure case, defaults to IAppPay. A
            // nonempty channel_type that matches none of the three names starts nothing.
            IAppPay.startPay(activity, orderInfo, payResultCallback, 403);
        }
    }
}
