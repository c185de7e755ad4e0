package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONObject;

/**
 * 优惠券：编号、面额与最低使用金额（分）。
 */
public class PayCoupon {
    private String id;
    private String amount;
    private String minAmount;

    /** 服务器的一条优惠券记录，没有编号时为null */
    public static PayCoupon fromJson(JSONObject json) {
        if (json == null || json.optString("id").length() == 0) {
            return null;
        }
        PayCoupon coupon = new PayCoupon();
        coupon.id = json.optString("id");
        coupon.amount = json.optString("amount");
        coupon.minAmount = json.optString("min_amount");
        return coupon;
    }

    public String getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public String getMinAmount() {
        return minAmount;
    }
}
