package com.qihoo.sdk.report.common;

import android.content.Context;

/**
 * 数据SDK的设置：版本、锁文件、日志级别与各项大小限制。
 */
public class ReportSettings {

    private static final String VERSION = "1.0.0";

    /** 当前进程的Application（经ActivityThread取得） */
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            ReportUtil.log("ReportSettings", "", e);
            return null;
        }
    }

    public static String getCurrentVersion() {
        return VERSION;
    }

    /** 已存数据的版本：本树中数据只由当前版本写入 */
    public static String getStoredVersion() {
        return VERSION;
    }

    public static String getLockPath(Context ctx, String name) {
        return StorageUtil.getStorageRoot(ctx) + name + ".lck";
    }

    /** 达到2级时SDK自身的错误经QHStatAgent.onError上报 */
    public static int getLogLevel(Context ctx) {
        return 2;
    }

    public static long getMaxFileSize() {
        return 2 * 1024 * 1024;
    }

    public static long getMaxReportSize() {
        return 100 * 1024;
    }

    public static long getMinStorageSize() {
        return 1024 * 1024;
    }
}
