package com.qihoo.sdk.report.common;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;

import java.nio.charset.Charset;

/**
 * 记录的编码（Base64，单行）、日志与上报间隔。
 */
public class ReportUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long HOUR = 3600 * 1000L;
    /** L1..L5的合并间隔 */
    private static final long[] INTERVALS = {24 * HOUR, 6 * HOUR, HOUR, HOUR / 6, 0};

    public static String obfuscate(String text) {
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decodeBytes(byte[] data) {
        return new String(Base64.decode(data, Base64.NO_WRAP), UTF8);
    }

    public static byte[] encodeToBytes(String text) {
        return obfuscate(text).getBytes(UTF8);
    }

    public static String encodeToString(byte[] data) {
        return new String(data, UTF8);
    }

    public static boolean isLogEnabled(int level, int required) {
        return level >= required;
    }

    public static long getUploadInterval(Context ctx, DataUploadLevel level) {
        return INTERVALS[level.ordinal()];
    }

    public static void log(String tag, String msg) {
        if (QHStatAgent.isLoggingEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static String stackTraceOf(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
