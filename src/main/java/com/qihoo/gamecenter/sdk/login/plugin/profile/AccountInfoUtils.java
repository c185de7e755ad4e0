/*
 * Builds a signed request URL that fetches an account's nickname, head picture and secure mobile.
 * The account and head type go into a parameter map with fixed field lists and a method name, and
 * UrlSigner signs the map with the app key of the given context. Both the parameters and the final
 * URL are logged.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

import java.util.HashMap;

public class AccountInfoUtils {

    public static String buildAccountInfoUrl(Context context, String account, String headType, String fields) {
        LoginLog.logInfo("ProfileUtils", "account = " + account);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("head_type", headType);
        params.put("fields", "nickname,head_pic");
        params.put("sec_fields", "secmobile");
        params.put("method", "CommonAccount.getAccountInfo");
        LoginLog.logArgs("ProfileUtils", "getAccountInfoUrl params = " + params);
        String url = UrlSigner.signUrl(params, AppInfoUtils.getAppKey(context));
        LoginLog.logArgs("ProfileUtils", "getAccountInfoUrl url = " + url);
        return url;
    }

}
