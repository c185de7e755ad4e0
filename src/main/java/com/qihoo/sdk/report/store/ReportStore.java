package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.config.UploadConfig;

import org.json.JSONObject;

/**
 * 待上报数据的本地存储。
 */
public interface ReportStore {

    void applyReportConfig(Context ctx, UploadConfig config);

    void removeField(Context ctx, String field);

    void appendToArray(Context ctx, String arrayName, String cate, JSONObject kv, DataUploadLevel level);

    void mergeObject(Context ctx, String objectName, JSONObject kv, DataUploadLevel level);

    void saveHeader(Context ctx, JSONObject header, long type, DataUploadLevel level);

    byte[] readPendingData(Context ctx);

    boolean clearFirstRecord(Context ctx);

    boolean isUploadAllowed(Context ctx);
}
