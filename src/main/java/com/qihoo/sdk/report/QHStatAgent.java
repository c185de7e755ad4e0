package com.qihoo.sdk.report;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.util.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 数据SDK入口：错误上报、日志开关与客户端头信息。
 */
public class QHStatAgent {

    private static final String TAG = "QHStatAgent";

    /** 上报级别：L1为按间隔合并的日志层，L5为随时合并上报的数据层。 */
    public enum DataUploadLevel {
        L1, L2, L3, L4, L5
    }

    public static void onError(Context context, String error, String source) {
        Log.e(TAG, source + ": " + error);
    }

    public static boolean isLoggingEnabled() {
        return DebugConfig.isDebug();
    }

    /** 客户端头信息，键名与ReportFileStore.filterHeaderFields一致。 */
    public static JSONObject getClientDataJSONObject(Context context, boolean full) {
        JSONObject header = new JSONObject();
        try {
            header.put("mo", Build.MODEL);
            header.put("br", Build.BRAND);
            header.put("mf", Build.MANUFACTURER);
            header.put("bo", Build.BOARD);
            header.put("la", Locale.getDefault().getLanguage());
            if (context != null) {
                header.put("pkg", context.getPackageName());
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        return header;
    }
}
