/*
 * Persists a per-user activation flag in LoginPrefs under "activated_user_" plus the qid; for
 * example, qid 123 uses "activated_user_123".
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;

public class ActivationCodeHelper {

    public static void setUserActivated(Context context, String qid, boolean activated) {
        LoginLog.logArgs("ActivationCodeHelper", "setUserActivated, qid: ", qid, " activated: ", activated);
        LoginPrefs.saveBoolean(context, "activated_user_" + qid, activated);
    }

    public static boolean isUserActivated(Context context, String qid) {
        // A qid never saved reads as false.
        boolean activated = LoginPrefs.getBoolean(context, "activated_user_" + qid, false);
        LoginLog.logArgs("ActivationCodeHelper", "isUserActivated, qid: ", qid, " activated: ", activated);
        return activated;
    }
}
