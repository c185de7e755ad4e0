package com.qihoo.gamecenter.sdk.pay.cache;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;

/**
 * 下单时附带的缓存信息：快捷支付信息与风控信息（偏好设置中的字符串）。
 */
public class PayCacheUtils {

    public static String getQuickInfo(Context ctx) {
        return PrefsHelper.getString(ctx, "pay_quick_info");
    }

    public static String getRiskControl(Context ctx) {
        return PrefsHelper.getString(ctx, "pay_risk_control");
    }
}
