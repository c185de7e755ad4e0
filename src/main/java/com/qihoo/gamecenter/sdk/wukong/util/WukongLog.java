package com.qihoo.gamecenter.sdk.wukong.util;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * 悟空模块的日志：参数依次拼接后写入android.util.Log（见common.util.Logger）。
 */
public class WukongLog {

    public static void info(String tag, Object... parts) {
        Logger.info(tag, parts);
    }

    public static void warning(String tag, Object... parts) {
        Logger.warn(tag, parts);
    }

    public static void error(String tag, Object... parts) {
        Logger.error(tag, parts);
    }
}
