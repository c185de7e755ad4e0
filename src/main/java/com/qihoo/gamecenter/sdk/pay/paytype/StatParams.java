/*
 * Builds small JSON stat strings, where buildStatParams reports milliseconds since the last
 * resetStartTime call; if resetStartTime was never called, startTime is 0 and "t" is the current
 * epoch time.
 */
package com.qihoo.gamecenter.sdk.pay.paytype;

import com.qihoo.gamecenter.sdk.common.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class StatParams {

    private static long startTime = 0L;

    public static String buildStatParams(String ui) {
        Map data = new HashMap();
        data.put("ui", ui);
        data.put("t", System.currentTimeMillis() - startTime);
        return JsonUtils.toJsonString(data);
    }

    public static void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    public static String buildUiParams(String ui) {
        Map data = new HashMap();
        data.put("ui", ui);
        return JsonUtils.toJsonString(data);
    }

}
