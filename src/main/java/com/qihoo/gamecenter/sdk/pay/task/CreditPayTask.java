package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询快捷支付的银行授信。execute(token, seckey, reason)，结果为CreditPayResult：
 * code 0可用，11银行处理中（再查），22需要重新绑卡，其余为失败。
 */
public class CreditPayTask extends PayServerTask {

    public CreditPayTask(Context context, BaseTask.Callback callback) {
        super(context, callback);
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        TreeMap map = new TreeMap();
        map.put("app_key", AppInfoUtils.getAppKey(context));
        map.put("token", params[0]);
        map.put("seckey", params[1]);
        map.put("reason", params[2]);
        return signedUrl(context, "credit_query.json", map);
    }

    @Override
    protected Object parseResponse(JSONObject json) {
        CreditPayResult result = new CreditPayResult();
        result.status = json.optInt("status", -1);
        result.code = json.optInt("code", -1);
        result.message = json.optString("message");
        result.bindRequired = json.optInt("bind_required") == 1;
        return result;
    }

    public static class CreditPayResult {
        private int status;
        private int code;
        private String message;
        private boolean bindRequired;

        public int getStatus() {
            return status;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public boolean isBindRequired() {
            return bindRequired;
        }
    }
}
