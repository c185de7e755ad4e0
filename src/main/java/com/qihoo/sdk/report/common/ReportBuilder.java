package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成特殊报告。
 */
public class ReportBuilder {

    /** 存储空间不足时上报的报告：客户端头信息和剩余空间 */
    public static JSONObject buildLowStorageReport(Context ctx, long freeSize) throws JSONException {
        JSONObject report = new JSONObject();
        report.put("header", QHStatAgent.getClientDataJSONObject(ctx, false));
        report.put("lowStorage", new JSONObject().put("free", freeSize));
        return report;
    }
}
