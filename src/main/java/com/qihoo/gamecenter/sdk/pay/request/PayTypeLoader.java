package com.qihoo.gamecenter.sdk.pay.request;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.config.ChannelConfig;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.pay.alipay.PayConfigLoadTask;

import java.util.TreeMap;

/**
 * 请求支付方式列表（签名的GET），服务器的回答交给HttpCallback。
 */
public class PayTypeLoader {
    private final Context context;
    private final Intent intent;

    public PayTypeLoader(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public void request(HttpCallback callback, String statParam) {
        TreeMap params = new TreeMap();
        params.put("app_key", AppInfoUtils.getAppKey(context));
        params.put("user_id", intent.getStringExtra("qihoo_user_id"));
        params.put("is_qiku", ChannelConfig.isQiku() ? "1" : "0");
        params.put("st", statParam);
        String url = "https://mgame.example/internal/pay_types.json?" + AppInfoUtils.buildSignedQuery(params, AppInfoUtils.getAppSecret(context));
        new PayConfigLoadTask(context, callback).execute(url);
    }
}
