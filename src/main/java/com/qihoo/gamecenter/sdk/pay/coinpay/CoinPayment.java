/*
 * Places a coin payment order through OrderRequestTask and reports each outcome to a
 * PayCallback.Listener. The constructor stores the activity, the incoming payment intent and the
 * listener, and sets the coin SDK's resource path before pay() can run. pay() sends the order
 * request; its callback first signals onPrepared, then picks one of two flows by two saved
 * preference switches. In one flow a returned token and seckey launch QcoinActivity with a clone
 * of the payment intent; in the other the order result alone is mapped to a PayStatus. orderId is
 * written by the callback and handed to the listener.
 */
package com.qihoo.gamecenter.sdk.pay.coinpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.pay.PayCallback;
import com.qihoo.gamecenter.sdk.pay.task.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.paytype.PayLogger;
import com.qihoo.stat.QHStatDo;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONObject;

/** 360币支付接入 */
public class CoinPayment {

    /**
     * Source intent; it is passed to the order request and its extras are copied into the SDK
     * launch intent.
     */
    private Intent payIntent;

    private Activity payActivity;

    private PayCallback.Listener payCallback;
    
    /**
     * Written only when a response carries error_code 0; each such response overwrites the
     * previous value.
     */
    private String orderId;
    
    public CoinPayment(Activity activity, Intent intent, PayCallback.Listener callback) {
        payIntent = intent;
        payActivity = activity;
        payCallback = callback;

        String respath = "360sdk_res/res_468_7.dat";
        PayLogger.info("QihooCoinPay", "360bi res_path:" + respath);

        // Set in the constructor so the SDK already has its resource path when pay() later
        // launches QcoinActivity.
        QcoinUtil.setResFullPath(respath);
    }
    
    /**
     * 调用360币sdk
     */
    private void startQcoinActivity(String token, String seckey) {
        // Cloning leaves payIntent unchanged while the new intent carries all of its extras plus
        // the SDK target and the two credentials below.
        Intent intent = (Intent) payIntent.clone();
        intent.setClass(payActivity, QcoinActivity.class);
        // The resource folder is this activity's resource directory with "468" appended.
        intent.putExtra("basefolder_load", ErrorMessages.getResourceDir(payActivity) + "468");// 360币资源目录配置
        intent.putExtra("token", token);// 从服务器返回的token
        intent.putExtra("seckey", seckey);// 从服务器返回的seckey
        // Request code 2 routes the SDK's result to payActivity's onActivityResult; this class
        // does not receive it.
        payActivity.startActivityForResult(intent, 2);
    }
    
    /**
     * 调用360币支付
     */
    public void pay() {
        // OrderRequestTask builds the request from payIntent; the callback below runs with the
        // HTTP state code, message and parsed body.
        new OrderRequestTask(payActivity, payIntent).start(new HttpCallback() {
            @Override
            public void onResult(int stateCode, String stateMsg, JSONObject data) {
                PayLogger.info("QihooCoinPay", "\nOrder Info: \n", data);

                // onPrepared(true, null) fires on every response, failures included, before any
                // onResult call; then pay_pwd_switch 0 together with qcoin_pwd_switch 1 takes the
                // SDK path, and any other pair takes the order-only path.
                payCallback.onPrepared(true, null);

                // 手机密码支付和360币支付逻辑
                if (PrefsHelper.getInt(payActivity, "pay_pwd_switch") == 0
                        && PrefsHelper.getInt(payActivity, "qcoin_pwd_switch") == 1) {
                    // A non-zero state code and a zero code with no body are both reported as
                    // LOCERROR with the HTTP message.
                    if (stateCode == 0 && data != null) {
                        // optInt yields 0 when error_code is absent, so a body without it is
                        // treated as a successful order here.
                        int error_code = data.optInt("error_code");
                        if (error_code == 0) {
                            orderId = data.optString("order_id");
                            JSONObject orderObj = data.optJSONObject("record");
                            if (orderObj != null) {
                                String token = orderObj.optString("token");
                                String seckey = orderObj.optString("seckey");

                                // Both credentials are needed to start the SDK; if either is empty
                                // the order is reported as ORDER_FAILURE and no activity starts.
                                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(seckey)) {
                                    payCallback.onResult(PayCallback.PayStatus.ORDER_FAILURE, "",
                                            ResourceStrings.getString(ResourceStrings.StringKey.order_num_achieve_fail));
                                } else {
                                    // ONGOING is reported before the launch so the listener
                                    // already has the orderId while the final result comes back
                                    // through the activity.
                                    payCallback.onResult(PayCallback.PayStatus.ONGOING, orderId, "调用360币sdk");
                                    startQcoinActivity(token, seckey); // 启动360币sdk
                                }
                            } else {
                                // Without a record object there is nothing to hand to the SDK, so
                                // a present orderId alone counts as SUCCESS and an empty one as
                                // FAILURE.
                                if (!TextUtils.isEmpty(orderId)) {
                                    payCallback.onResult(PayCallback.PayStatus.SUCCESS, orderId, "");
                                } else {
                                    payCallback.onResult(PayCallback.PayStatus.FAILURE, "",
                                            ResourceStrings.getString(ResourceStrings.StringKey.order_num_achieve_fail));
                                }
                            }
                        } else if (error_code == 4010201 || error_code == 4010202) {
                            // token失效
                            payCallback.onResult(PayCallback.PayStatus.TOKEN_INVALID, "", "登录已失效，请重新登录");
                        } else if (error_code == 4009911 
                                || error_code == 4009912 
                                || error_code == 4009913 
                                || error_code == 4009914) {
                            // 回调不支持的QT
                            payCallback.onResult(PayCallback.PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                        } else {
                            // Every other code is reported as ORDER_FAILURE with the server's own
                            // error text.
                            payCallback.onResult(PayCallback.PayStatus.ORDER_FAILURE, "", data.optString("error"));
                        }

                    } else {
                        payCallback.onResult(PayCallback.PayStatus.LOCERROR, "", stateMsg);
                    }
                } else {
                    // Order-only path: an HTTP failure is reported as LOCERROR and also recorded
                    // as a stat event.
                    if (stateCode != 0) {
                        payCallback.onResult(PayCallback.PayStatus.LOCERROR, "", stateMsg);
                        QHStatDo.event("360sdk_360bi_pay_fail", StatUtils.toStatMessage(stateMsg));
                    } else {
                        // Integer.MAX_VALUE keeps a missing body from reading as error code 0;
                        // such a response falls through to the final ORDER_FAILURE branch with an
                        // empty message.
                        int errorCode = Integer.MAX_VALUE;
                        String errorMsg = "";
                        if (data != null) {
                            errorCode = data.optInt("error_code");
                            errorMsg = data.optString("error");
                            PayLogger.info("QihooCoinPay", "下单请求结果：" + data.toString());
                        }
                      
                        if (errorCode == 0) {
                            String code = data.optString("code");
                            String payData = data.optString("paydata");
                            orderId = data.optString("order_id");

                            // Full success needs code "success", non-empty paydata and an orderId;
                            // for example code "success", empty paydata and order_id "A1" still
                            // ends as SUCCESS with "A1", and only an empty orderId becomes
                            // ORDER_FAILURE.
                            if (!"success".equals(code) || TextUtils.isEmpty(payData) || TextUtils.isEmpty(orderId)) {
                                if (!TextUtils.isEmpty(orderId)) {
                                    payCallback.onResult(PayCallback.PayStatus.SUCCESS, orderId, "");
                                } else {
                                    PayLogger.info("QihooCoinPay", "下单失败：errCode=0,但其他数据异常");
                                    QHStatDo.event("360sdk_360bi_pay_fail", StatUtils.toStatMessage(errorCode + ":" + errorMsg));
                                    payCallback.onResult(PayCallback.PayStatus.ORDER_FAILURE, "",
                                            ResourceStrings.getString(ResourceStrings.StringKey.order_num_achieve_fail));
                                }
                                // Returning here keeps the SUCCESS call below from firing a second
                                // time.
                                return;
                            }

                            // 下单成功
                            PayLogger.info("QihooCoinPay", "下单成功");

                            // paydata is checked above but not passed on; the listener receives
                            // only the orderId.
                            payCallback.onResult(PayCallback.PayStatus.SUCCESS, orderId, "");

                        } else {
                            PayLogger.info("QihooCoinPay", "下单失败");
                            QHStatDo.event("360sdk_360bi_pay_fail", StatUtils.toStatMessage(errorCode + ":" + errorMsg));
                            // data is non-null here, since errorCode can only equal 400 or 4009909
                            // after being read from data.
                            if (errorCode == 400 || errorCode == 4009909) {
                                payCallback.onResult(PayCallback.PayStatus.ORDER_FAILURE, "", data.optString("error"));
                            } else if (errorCode == 4010201 || errorCode == 4010202) {
                                // token失效
                                payCallback.onResult(PayCallback.PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
                            } else if (errorCode == 4009911 
                                    || errorCode == 4009912 
                                    || errorCode == 4009914 
                                    || errorCode == 4009913) {
                                // 回调不支持的QT
                                payCallback.onResult(PayCallback.PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                            } else {
                                // 下单失败
                                payCallback.onResult(PayCallback.PayStatus.ORDER_FAILURE, "", errorMsg);
                            }
                        }
                    }
                }
            }
        });
    }
}
