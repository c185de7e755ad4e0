/*
 * Resolves app identifiers by trying the Intent extra first, then a fallback source, and finally
 * the literal "default", so callers never get null or empty text. A null Intent skips straight to
 * the fallback.
 */
package com.qihoo.gamecenter.sdk.social.plugin.stat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

public class AppParams {

    public static String getAppKey(Context paramContext, Intent paramIntent)
    {
        String str = null;
        if (paramIntent != null)
            str = paramIntent.getStringExtra("app_key");
        // An empty extra counts as missing, so AppInfoUtils is consulted for both null and ""
        // values.
        if (TextUtils.isEmpty(str))
            str = AppInfoUtils.getAppKey(paramContext);
        if (TextUtils.isEmpty(str))
            str = "default";
        return str;
    }

    /**
     * Returns exactly the app key; no separate id extra is read.
     */
    public static String getAppId(Context paramContext, Intent paramIntent) {
        return getAppKey(paramContext, paramIntent);
    }

    public static String getInsdkVersion(Intent paramIntent) {
        String str = null;
        if (paramIntent != null)
            str = paramIntent.getStringExtra("insdk_version");
        if (TextUtils.isEmpty(str))
            str = DbCloser.getInsdkVersion();
        if (TextUtils.isEmpty(str))
            str = "default";
        return str;
    }
    
}
