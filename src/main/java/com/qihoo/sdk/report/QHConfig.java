package com.qihoo.sdk.report;

/**
 * 数据SDK配置。未设置应用分组时分组名为空串。
 */
public class QHConfig {

    private static String groupName = "";

    public static String getGroupName() {
        return groupName;
    }
}
