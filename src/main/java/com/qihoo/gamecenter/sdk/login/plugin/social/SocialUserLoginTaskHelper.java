/*
 * Builds and sends the social-account login request and normalizes its reply. socialLogin puts
 * appid and nonce in the base parameters and adds either a fresh-login parameter set or a stored
 * access token, optional share-channel fields, pending login and registration cost statistics, and
 * the SDK version. It then sends the URL through ServerAgentWrap and turns a status starting with
 * 5 or a negative errno into an error outcome. Outside debug mode, share reporting is gated by a
 * per-package flag file under an iv directory on storage. shouldReportShare reads that file before
 * the request, and markShareReported creates it after a successful reply with a nonzero
 * shareapp_result, so the share fields are sent on each login until the server confirms them.
 */
package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2.NameValue;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResponse2;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginStatUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SocialUserLoginTaskHelper {

    /**
     * Account names that, only in debug mode, make socialLogin send the fixed debug share channel;
     * matching uses exact, case-sensitive equals.
     */
    private static final String[] demoTestAccounts = {"demotest002", "demotest003",
        "demotest004", "demotest005", "demotest006", "demotest007", "demotest008", "demotest009",
        "demotest010"};

    /**
     * Returns null if parseResponse returns null; otherwise the response, whose json is set to
     * null when errno is missing or negative. intent is read only when access_token is empty, and
     * qihooAccount only in debug mode.
     */
    public static HttpResponse2 socialLogin(Context context, Intent intent, String access_token,
                             String qihooAccount) {
        List<NameValue> basePostParams = new ArrayList<NameValue>();
        final String appId = AppInfoUtils.getAppId(context);
        final String nonce = HttpParams2.generateNonce();
        basePostParams.add(new NameValue("appid", appId));
        basePostParams.add(new NameValue("nonce", nonce));

        // 组装其他参数
        List<NameValue> otherParams = new ArrayList<NameValue>();
        final String channel = AppInfoUtils.getChannel(context);
        final String imei = Md5Util.md5(LaunchParams.getAppImei(context, null));
        // A null or empty token means a new one is fetched, so the client id, device mid, channel
        // and the login_type extra from the intent are sent in place of access_token.
        if (TextUtils.isEmpty(access_token)) {
            LoginLog.logArgs("SocialUserLoginTaskHelper", "fetch new access token!");
            final String version = "Qhopensdk-" + HttpParams2.getVersionName();
            final String login_type = intent.getStringExtra("login_type");
            LoginLog.logArgs("SocialUserLoginTaskHelper", "ver = ", version);
            LoginLog.logArgs("SocialUserLoginTaskHelper", "mid = ", imei);
            LoginLog.logArgs("SocialUserLoginTaskHelper", "channel = ", channel);
            LoginLog.logArgs("SocialUserLoginTaskHelper", "login_type = ", login_type);
            LoginLog.logArgs("SocialUserLoginTaskHelper", "client_id = ", appId);
            otherParams.add(new NameValue("version", version));
            otherParams.add(new NameValue("mid", imei));
            otherParams.add(new NameValue("DChannel", channel));
            otherParams.add(new NameValue("oauth2_login_type", login_type));
            otherParams.add(new NameValue("client_id", appId));
        } else {
            LoginLog.logArgs("SocialUserLoginTaskHelper", "use local access_token");
            otherParams.add(new NameValue("access_token", access_token));
        }

        boolean needUploadShareApp = false;
        String shareapp_channel = null;
        // In debug mode the flag file is not consulted: test accounts always send the fixed
        // channel and the device identity, and other accounts send no share fields.
        if (LaunchParams.isDebugMode()) {
            LoginLog.logArgs("SocialUserLoginTaskHelper", "in debug mode, account: ", qihooAccount);
            // 在debug模式下, 如果登录账号是测试账号, 则作为debug账号使用
            if (!TextUtils.isEmpty(qihooAccount)) {
                boolean isDebugAccount = isDemoTestAccount(qihooAccount);
                if (isDebugAccount) {
                    LoginLog.logArgs("SocialUserLoginTaskHelper", "debug test account login");
                    needUploadShareApp = true;
                    shareapp_channel = "qch_np_iv_0jpmwqd";
                    LoginLog.logArgs("SocialUserLoginTaskHelper", "debug add share from params: f = ",
                            shareapp_channel, " identity = ", imei);
                    otherParams.add(new NameValue("shareapp_from", shareapp_channel));
                    otherParams.add(new NameValue("device_identity", imei));
                }
            }
        } else {
            shareapp_channel = AppInfoUtils.getShareFrom(context);
            LoginLog.logArgs("SocialUserLoginTaskHelper", "get share from: ", shareapp_channel);
            // shouldReportShare is reached only for a non-empty channel, because it calls
            // startsWith on the value directly.
            if (!TextUtils.isEmpty(shareapp_channel)) {
                // 判断需要上报
                needUploadShareApp = shouldReportShare(context, shareapp_channel);
            }
            if (needUploadShareApp) {
                LoginLog.logArgs("SocialUserLoginTaskHelper", "add share from params: f = ",
                        shareapp_channel, " identity = ", imei);
                otherParams.add(new NameValue("shareapp_from", shareapp_channel));
                otherParams.add(new NameValue("device_identity", imei));
            } else {
                LoginLog.logArgs("SocialUserLoginTaskHelper", "did not add share from params");
            }
        }

        // 加入登录/注册耗时统计日志
        long logincost = LoginStatUtils.popLoginTimeCost(context);
        long regcost = LoginStatUtils.popRegisterTimeCost(context);
        String regtype = LoginStatUtils.getLastRegType(context);
        LoginLog.logArgs("SocialUserLoginTaskHelper", "logincost = ", logincost);
        LoginLog.logArgs("SocialUserLoginTaskHelper", "regcost = ", regcost);
        LoginLog.logArgs("SocialUserLoginTaskHelper", "regtype = ", regtype);
        // Costs of zero or less are left out. Registration cost also needs a non-empty regtype, so
        // regcost 1200 with an empty regtype sends neither regcost nor regtype.
        if (logincost > 0) {
            otherParams.add(new NameValue("logincost", String.valueOf(logincost)));
        }
        if (regcost > 0 && !TextUtils.isEmpty(regtype)) {
            otherParams.add(new NameValue("regcost", String.valueOf(regcost)));
            otherParams.add(new NameValue("regtype", regtype));
        }

        final String sdkver = HttpParams2.getSdkVersion();
        otherParams.add(new NameValue("sdkver", sdkver));

        final String DesKey = HttpParams2.getDesKey();
        final String login_host = "http://relation.gamebox.example/11/user/login?";
        // DesKey is passed to buildUrl, requestWithResult and parseResponse alike.
        String url = HttpParams2.buildUrl(login_host, basePostParams, otherParams, otherParams, DesKey);
        LoginLog.logArgs("SocialUserLoginTaskHelper", "appid=", appId);
        LoginLog.logArgs("SocialUserLoginTaskHelper", "nonce=", nonce);
        LoginLog.logArgs("SocialUserLoginTaskHelper", "sdkver = ", sdkver);

        LoginLog.logArgs("SocialUserLoginTaskHelper", "url=", url);
        HttpResponse2 resp = null;
        // requestWithResult fills this array, and the checks below read index 0 as the reply body
        // and index 1 as the HTTP status text.
        String[] server_ret = new String[2];
        ServerAgentWrap.requestWithResult(context, url, DesKey, server_ret);

        // Any status text starting with 5, such as 500 or 503, skips parsing and yields a
        // synthetic reply with errno -1 and the status in errmsg. If building that reply throws,
        // resp is returned with its fields unset.
        if (!TextUtils.isEmpty(server_ret[1]) && server_ret[1].startsWith("5")) {
            resp = new HttpResponse2();
            try {
                resp.json = new JSONObject();
                resp.json.put("errno", "-1");
                resp.json.put("errmsg", "server inner error! http code: "
                        + server_ret[1]);
                resp.body = resp.json.toString();
                resp.rawBody = resp.body;
            } catch (Throwable e) {
                LoginLog.logWarnWithError("SocialUserLoginTaskHelper", "gen temp user login error : ", e);
            }
        } else {
            final String ret = server_ret[0];
            LoginLog.logArgs("SocialUserLoginTaskHelper", "server ret =", ret);
            resp = HttpParams2.parseResponse("SocialUserLoginTaskHelper", context, ret, DesKey, url);
            if (resp != null && resp.json != null) {
                int sub_ret = resp.json.optInt("errno", -1);
                // A missing errno defaults to -1, so replies without one also lose their json. The
                // share and server_code steps below are then skipped.
                if (sub_ret < 0) {
                    resp.json = null;
                }
            }
        }
        if (resp != null && resp.json != null) {
            // The flag file is written only when errno is 0 and the data object has a nonzero
            // shareapp_result. A missing data object makes getJSONObject throw, which is logged
            // and leaves the file unmarked.
            if (needUploadShareApp &&
                resp.json.optInt("errno", -1) == 0) {
                try {
                    JSONObject json = resp.json.getJSONObject("data");
                    int shareapp_result = json.optInt("shareapp_result", 0);
                    LoginLog.logArgs("SocialUserLoginTaskHelper", "share app res :", shareapp_result);
                    if (shareapp_result != 0) {
                        markShareReported(context, shareapp_channel);
                    }
                } catch (Throwable e) {
                    LoginLog.logWarnWithError("SocialUserLoginTaskHelper", "parse share res error", e);
                    e.printStackTrace();
                }
            }

            try {
                // Tags each reply that still has json with server_code c; a failure here is
                // ignored.
                resp.json.put("server_code", "c");
            } catch (Throwable e) {
            }
        }
        return resp;
    }

    /**
     * Returns the storage path plus /iv/ plus the package name, for example
     * /storage/x/iv/com.example.game. It returns null when the storage path is empty or any step
     * throws, and creates the iv directory when it is missing.
     */
    private static String getIvFilePath(Context context) {
        String path = null;
        try {
            String sdcard_path = StorageUtils.getStoragePath(context);
            if (!TextUtils.isEmpty(sdcard_path)) {
                String self_pkg = context.getPackageName();
                final String iv_root = sdcard_path + File.separator + "iv";
                File iv_dir = new File(iv_root);
                if (!iv_dir.exists() || !iv_dir.isDirectory()) {
                    iv_dir.deleteOnExit();
                    iv_dir.mkdirs();
                }
                path = iv_root + File.separator + self_pkg;
                LoginLog.logArgs("SocialUserLoginTaskHelper", "iv path: ", path);
            }
        } catch (Throwable e) {
            LoginLog.logWarnWithError("SocialUserLoginTaskHelper", "get flg file path error!", e);
        }
        return path;
    }

    /**
     * Only channels with the qch_np_iv_ prefix qualify. The result is true when no flag file
     * exists yet, and false if the path cannot be resolved or the file already exists.
     */
    private static boolean shouldReportShare(Context context, String shareapp_channel) {
        boolean result = false;
        if (!shareapp_channel.startsWith("qch_np_iv_")) {
            LoginLog.logArgs("SocialUserLoginTaskHelper", "channel: ", shareapp_channel, " is not a share channel return!");
            return result;
        }
        final String iv_path = getIvFilePath(context);
        if (!TextUtils.isEmpty(iv_path)) {
            File iv_flg_file = new File(iv_path);
            if (iv_flg_file.exists()) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns false for null or empty names; otherwise it does a linear scan over the fixed list.
     */
    private static boolean isDemoTestAccount(String qihoo_account) {
        boolean result = false;
        if (!TextUtils.isEmpty(qihoo_account)) {

            for (String name : demoTestAccounts) {
                if (name.equals(qihoo_account)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Creates the flag file that makes shouldReportShare return false on later logins. It repeats
     * the same prefix check, so a non-matching channel is never marked. Errors while creating the
     * file are logged and swallowed.
     */
    private static void markShareReported(final Context context, final String shareapp_channel) {
        LoginLog.logArgs("SocialUserLoginTaskHelper", "set inviter param sended");
        if (!shareapp_channel.startsWith("qch_np_iv_")) {
            LoginLog.logArgs("SocialUserLoginTaskHelper", "channel: ", shareapp_channel, " is not a share channel return!");
            return;
        }

        LoginLog.logArgs("SocialUserLoginTaskHelper", "set share from sended flg!");
        final String iv_path = getIvFilePath(context);
        // 只要路径有效就设定flg文件标识
        if (!TextUtils.isEmpty(iv_path)) {
            try {
                File iv_flg_file = new File(iv_path);
                // An existing file is left as it is, since shouldReportShare checks only whether
                // the file is present.
                if (!iv_flg_file.exists()) {
                    iv_flg_file.createNewFile();
                }
            } catch (Throwable e) {
                LoginLog.logWarnWithError("SocialUserLoginTaskHelper", "set inviter params flg error!", e);
            }
        }
    }
}
