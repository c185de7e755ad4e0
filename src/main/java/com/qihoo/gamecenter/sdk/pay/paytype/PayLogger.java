package com.qihoo.gamecenter.sdk.pay.paytype;

import android.util.Log;

/**
 * 支付模块日志，参数依次拼接后写入android.util.Log；log/logXxx是同名级别的别名。
 */
public class PayLogger {

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    public static void log(String tag, Object... parts) {
        debug(tag, parts);
    }

    public static void logDebug(String tag, Object... parts) {
        debug(tag, parts);
    }

    public static void logInfo(String tag, Object... parts) {
        info(tag, parts);
    }

    public static void logError(String tag, Object... parts) {
        error(tag, parts);
    }
}
