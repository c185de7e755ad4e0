/*
 * Static helpers backing the bind flow: thin wrappers over LoginPrefs boolean flags, including a
 * fixed refuse-bind key, plus the token source and the signed check URL that SmsBindTask polls
 * with. Flags read through LoginPrefs.getFlag.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.helper;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginPrefs;

import java.util.HashMap;
import java.util.Map;

public class BindHelper {

    public static void setBooleanFlag(Context ctx, String key, boolean flag) {
        LoginPrefs.saveBoolean(ctx, key, flag);
    }
    
    public static void setRefuseBind(Context ctx, boolean flag) {
        LoginPrefs.saveBoolean(ctx, "gamecenter_sdk_plugin_key_refuse_bind", flag);
    }
    
    public static boolean isRefuseBind(Context ctx) {
        return LoginPrefs.getFlag(ctx, "gamecenter_sdk_plugin_key_refuse_bind");
    }

    public static boolean isFlagSet(Context context, String key) {
        return LoginPrefs.getFlag(context, key);
    }

    /**
     * The context is ignored; the token comes from HttpParams2.
     */
    public static String getSdkToken(Context context) {
        return HttpParams2.getSdkToken();
    }

    /**
     * For token "abc" the map holds method, op "BDSJ" and randCode "abc", and UrlSigner signs it
     * with the app key.
     */
    public static String buildCheckSmsUrl(Context context, String token) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("method", "CommonAccount.checkSmsOpRes");
        paramMap.put("op", "BDSJ");
        paramMap.put("randCode", token);

        String checkSmsUrl = UrlSigner.buildSignedUrl(paramMap, AppInfoUtils.getAppKey(context));
        LoginLog.logArgs("BindUtils", "Gen Check sms bind Url: " + checkSmsUrl);
        return checkSmsUrl;
    }
}
