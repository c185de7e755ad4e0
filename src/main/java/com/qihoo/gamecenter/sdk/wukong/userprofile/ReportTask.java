package com.qihoo.gamecenter.sdk.wukong.userprofile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.SdkSettings;
import com.qihoo.gamecenter.sdk.wukong.api.WukongUrls;
import com.qihoo.gamecenter.sdk.wukong.util.WukongLog;

import org.json.JSONObject;

/**
 * 举报主播，成功要求error_code与content.errno都为0。
 */
public class ReportTask {

    public static interface ReportCallback {
        public void onResult(ReportResult result);
    }

    public static class ReportResult {
        public boolean success = false;
        public String message = null;
    }

    public static void report(final Context ctx, final String uid, final ReportCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReportResult result = new ReportResult();
                try {
                    JSONObject jo = new JSONObject(SdkSettings.getInstance(ctx).request(WukongUrls.getReportUrl(ctx, uid)));
                    JSONObject content = jo.optJSONObject("content");
                    result.success = jo.optInt("error_code", -1) == 0 && content != null && content.optInt("errno", -1) == 0;
                    result.message = content != null ? content.optString("errmsg", "") : jo.optString("error_msg", "");
                } catch (Throwable t) {
                    WukongLog.error("ReportTask", "report error: ", t);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }
}
