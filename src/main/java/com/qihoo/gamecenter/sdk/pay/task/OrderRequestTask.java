package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.alipay.PayConfigLoadTask;
import com.qihoo.gamecenter.sdk.pay.paytype.QiHooPayHelper;

/**
 * 360币下单：向create_order发出签名的支付参数，服务器的回答交给HttpCallback。
 */
public class OrderRequestTask {
    private final Activity activity;
    private final Intent intent;

    public OrderRequestTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void start(HttpCallback callback) {
        new PayConfigLoadTask(activity, callback).execute(QiHooPayHelper.buildPayUrl(activity, intent, true));
    }
}
