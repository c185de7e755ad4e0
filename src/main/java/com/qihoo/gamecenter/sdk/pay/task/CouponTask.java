package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.pay.PayCoupon;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询用户的优惠券。execute(qid, token, page, status, type)，结果为CouponResult（服务器出错时列表为空）。
 */
public class CouponTask extends PayServerTask {

    public CouponTask(Context context, BaseTask.Callback callback) {
        super(context, callback);
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        TreeMap map = new TreeMap();
        map.put("app_key", AppInfoUtils.getAppKey(context));
        map.put("qid", params[0]);
        map.put("access_token", params[1]);
        map.put("page", params[2]);
        map.put("status", params[3]);
        map.put("type", params[4]);
        return signedUrl(context, "coupons.json", map);
    }

    @Override
    protected Object parseResponse(JSONObject json) {
        CouponResult result = new CouponResult();
        JSONArray array = json.optInt("error_code", -1) == 0 ? json.optJSONArray("coupons") : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            PayCoupon coupon = PayCoupon.fromJson(array.optJSONObject(i));
            if (coupon != null) {
                result.coupons.add(coupon);
            }
        }
        return result;
    }

    public static class CouponResult {
        private ArrayList coupons = new ArrayList();

        public ArrayList getCoupons() {
            return coupons;
        }
    }
}
