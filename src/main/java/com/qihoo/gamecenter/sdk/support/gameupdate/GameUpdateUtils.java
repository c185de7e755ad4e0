/*
 * Helpers that read the update library's result bundles: a formatted error suffix for the failure
 * dialog, and the AppInfo stored under "UpdateInfo".
 */
package com.qihoo.gamecenter.sdk.support.gameupdate;

import android.os.Bundle;

import com.qihoo.appstore.updatelib.AppInfo;

public class GameUpdateUtils {

    /**
     * Returns an empty string for null data or a missing error_code; otherwise, for code 7, it
     * returns "（错误码：7）".
     */
    public static String getErrorDescription(Bundle data) {
        StringBuilder result = new StringBuilder();
        if (data != null) {
            if (data.containsKey("error_code")) {
                result.append("（").append("错误码：")
                        .append(data.get("error_code"))
                        .append("）");
            }
        }
        return result.toString();
    }

    public static AppInfo getUpdateInfo(Bundle data) {
        if (data != null) {
            return data.getParcelable("UpdateInfo");
        }
        return null;
    }

}
