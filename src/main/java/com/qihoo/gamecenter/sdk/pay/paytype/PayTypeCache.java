package com.qihoo.gamecenter.sdk.pay.paytype;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsHelper;

/**
 * 支付方式列表的缓存信息：服务器列表的修改时间与上次所用的支付方式。
 */
public class PayTypeCache {

    public static long getLastModified(Context ctx) {
        return PrefsHelper.getLong(ctx, "pay_types_last_modified", 0L);
    }

    public static void saveLastModified(Context ctx, long lastModified) {
        PrefsHelper.putLong(ctx, "pay_types_last_modified", lastModified);
    }

    public static String getCachedPayType(Context ctx) {
        return PrefsHelper.getString(ctx, "pay_cached_type");
    }
}
