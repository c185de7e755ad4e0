package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询360币余额。execute(qid, token)，结果为BalanceResult（余额以元计）。
 */
public class BalanceTask extends PayServerTask {

    public BalanceTask(Context context, BaseTask.Callback callback) {
        super(context, callback);
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        TreeMap map = new TreeMap();
        map.put("app_key", AppInfoUtils.getAppKey(context));
        map.put("qid", params[0]);
        map.put("access_token", params[1]);
        return signedUrl(context, "qcoin_balance.json", map);
    }

    @Override
    protected Object parseResponse(JSONObject json) {
        BalanceResult result = new BalanceResult();
        result.errorCode = json.optInt("error_code", -1);
        result.balance = json.optLong("balance");
        return result;
    }

    public static class BalanceResult {
        private int errorCode;
        private long balance;

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public long getBalance() {
            return balance;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
