package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询用户的支付密码开关。execute(qid)，结果为PayPwdResult：手机支付密码与360币密码是否开启。
 */
public class PayPwdTask extends PayServerTask {

    public PayPwdTask(Context context, BaseTask.Callback callback) {
        super(context, callback);
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        TreeMap map = new TreeMap();
        map.put("app_key", AppInfoUtils.getAppKey(context));
        map.put("qid", params[0]);
        return signedUrl(context, "pay_pwd_status.json", map);
    }

    @Override
    protected Object parseResponse(JSONObject json) {
        PayPwdResult result = new PayPwdResult();
        result.success = json.optInt("error_code", -1) == 0;
        result.mobilePwd = json.optInt("has_mobile_pwd") == 1;
        result.qcoinPwd = json.optInt("has_qcoin_pwd") == 1;
        return result;
    }

    public static class PayPwdResult {
        private boolean success;
        private boolean mobilePwd;
        private boolean qcoinPwd;

        public boolean isSuccess() {
            return success;
        }

        public boolean hasMobilePwd() {
            return mobilePwd;
        }

        public boolean hasQcoinPwd() {
            return qcoinPwd;
        }
    }
}
