package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 上报时间记录：各级别上次合并的时间、上次发送的日期。
 */
public class UploadScheduler {

    public enum Key {
        LastSendDate
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("dcsdk_upload", Context.MODE_PRIVATE);
    }

    public static boolean shouldMerge(Context ctx, String level, long interval) {
        return System.currentTimeMillis() - prefs(ctx).getLong("merged_" + level, 0L) >= interval;
    }

    public static void markMerged(Context ctx, String level) {
        prefs(ctx).edit().putLong("merged_" + level, System.currentTimeMillis()).commit();
    }

    /** key下存的日期（yyyyMMdd）是否为今天 */
    public static boolean wasSentToday(Context ctx, String key) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return today.equals(prefs(ctx).getString(key, ""));
    }
}
