package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.request.BaseRequestTask;
import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 支付服务器的签名GET请求：按应用密钥签名；无请求体，回复不加密。
 */
public abstract class PayServerTask extends BaseRequestTask {

    public PayServerTask(Context context, BaseTask.Callback callback) {
        super(context, callback, false);
    }

    /** 支付服务器接口api的签名地址，map为请求参数（含app_key）。 */
    protected static String signedUrl(Context context, String api, TreeMap map) {
        return "https://mgame.example/internal/" + api + "?" + AppInfoUtils.buildSignedQuery(map, AppInfoUtils.getAppSecret(context));
    }

    @Override
    protected Map buildParams(Context context, String... params) {
        return null;
    }

    @Override
    protected String getBody() {
        return null;
    }
}
