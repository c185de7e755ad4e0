/*
 * Sends an upstream SMS built from a random code and a signature of the app key, then polls a
 * signed check URL until the server gives a final answer or about 30 seconds pass. start2 stores
 * the context and callback in fields, then runs pollBindResult on a new thread. The finished map
 * goes to the callback on the thread that owns the handler. The map's "result" entry is JSON from
 * buildResultJson carrying the server errno, or 9999 for a timeout or empty reply, or 9997 when
 * the SMS could not be sent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.helper.BindHelper;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上行短信的绑定手机号实现
 *
 */
public class SmsBindTask {
    Intent intent;
    /**
     * Set by start2 and read on the worker thread by formatSmsText and pollBindResult, so start2
     * must run before either is reached.
     */
    Context context;
    BindCallback callback;
    /**
     * Created when the task is constructed, so it binds to that thread's Looper; the callback
     * posted in start2 runs there, and construction needs a thread that has one.
     */
    Handler handler = new Handler();

    /**
     * 获得上行短信的sms文本 格式: BDSJ##随机码##签名
     *
     */
    private String formatSmsText(String randCode) {
        // For a code "abc" this gives "BDSJ##abc##" followed by UrlSigner's signature of the app
        // key.
        String smsTxt = String.format("%s##%s##%s", "BDSJ", randCode, UrlSigner.sign(AppInfoUtils.getAppKey(context)));
        try {
            // Re-decodes the UTF-8 bytes as GB2312; if that charset is unsupported, the
            // untransformed text is kept and only a warning is logged.
            smsTxt = new String(smsTxt.getBytes("UTF-8"), "GB2312");
            LoginLog.logArgs("UpLineSmsBindPhoneNumber",
                    "转码 -> UTF-8 -> GB2312");
        } catch (UnsupportedEncodingException e) {
            LoginLog.logWarnWithError("UpLineSmsBindPhoneNumber",
                    "get format sms text error!", e);
        }
        LoginLog.logArgs("UpLineSmsBindPhoneNumber",
                "upline sms bind = " + smsTxt);
        return smsTxt;
    }

    /**
     * 构造绑定结果的json
     */
    private String buildResultJson(String randCode, int errno) {
        try {
            JSONObject resultJson = new JSONObject();
            // Only errno 0 yields "yes"; every other value, including the local 9999 and 9997
            // codes, yields "no". The method returns null if building the JSON throws.
            if (errno == 0)
                resultJson.put("isBindSuccess", "yes");
            else
                resultJson.put("isBindSuccess", "no");
            resultJson.put("mobile", "");
            resultJson.put("randcode", randCode);
            resultJson.put("errno", errno);
            return resultJson.toString();
        } catch (JSONException e) {
            LoginLog.logWarnWithError("UpLineSmsBindPhoneNumber",
                    "get sms bind res error!", e);
        }
        return null;
    }

    /**
     * With a 30000 ms limit and a 5000 ms sleep, fast requests give about six queries, at roughly
     * 0, 5, 10, 15, 20 and 25 seconds, before the loop gives up.
     */
    static long POLL_RESULT_TIMEOUT = 1000 * 30;  //30秒后超时
    static long POLL_INTERVAL = 1000 * 5;

    /**
     * 发送上行短信并轮询绑定结果,直到超时或接口返回.
     * 超时返回为本地构造，关键字段为errno（值为9999）；短信发送失败时errno为9997
     */
    private Map pollBindResult() {
        Map resultMap = new HashMap();
        // The same token goes into both the SMS text and the check URL, which lets the server
        // match the message to the query.
        String randCode = BindHelper.getSdkToken(context);
        boolean isSendSmsSuccess =  sendSms(formatSmsText(randCode));
        if (isSendSmsSuccess) {
            String checkUrl = BindHelper.buildCheckSmsUrl(context, randCode);
            LoginLog.logArgs("UpLineSmsBindPhoneNumber", "check url: " + checkUrl);
            long pollStartTs, curTs;
            pollStartTs = curTs = System.currentTimeMillis();
            while (curTs - pollStartTs < POLL_RESULT_TIMEOUT) {
                String serverRet = ServerAgentWrap.fetchResultWithValue(context, checkUrl, null);
                LoginLog.logArgs("UpLineSmsBindPhoneNumber", "server_ret: " + serverRet);
                // When this returns true, parseQueryResult has already put the final entry into
                // resultMap; false means the server is still pending or its reply was unparseable.
                boolean isReturn = parseQueryResult(randCode, serverRet, resultMap);
                if (isReturn) {
                    return resultMap;
                } else {
                    try {
                        // The sleep is skipped once a final answer arrives. An interrupt is only
                        // logged, and polling continues until the time limit.
                        Thread.sleep(POLL_INTERVAL);
                    } catch (InterruptedException e) {
                        LoginLog.logWarnWithError("UpLineSmsBindPhoneNumber", "send sms query error!", e);
                    }
                }
                curTs = System.currentTimeMillis();
            }
            //超时结果
            resultMap.put("result" ,buildResultJson(randCode, 9999));
            return resultMap;
        } else { //发送失败.
            // No polling happens when the send call fails, since no server record would exist to
            // check.
            resultMap.put("result" ,buildResultJson(randCode, 9997));
            return resultMap;
        }
    }

    /**
     * 解析查询数据
     * 返回 false, 则需要继续解析; true则解析完毕
     */
    private boolean parseQueryResult(String randCode, String serverRet, Map resultMap) {
        // An empty reply counts as final: it stores 9999 and returns true, so polling stops at
        // once rather than retrying.
        boolean result = true;
        if (TextUtils.isEmpty(serverRet)) {
            resultMap.put("result" ,buildResultJson(randCode, 9999));
        } else {
            // 后台返回errno == 1020302 或解析失败时，需要继续轮询接口,返回false
            try {
                JSONObject serverRetObj = new JSONObject(serverRet);
                // A reply without errno becomes -1 and is treated as final, giving isBindSuccess
                // "no". For example, {"errno":0} ends polling with "yes".
                if (serverRetObj.optInt("errno", -1) != 1020302) {
                    resultMap.put("result" ,buildResultJson(randCode, serverRetObj.optInt("errno", -1)));
                } else {
                    return false;
                }
            } catch (JSONException e) {
                LoginLog.logWarnWithError("UpLineSmsBindPhoneNumber",
                        "parse sever ret error!", e);
                // A reply that is not valid JSON returns false, so the loop sleeps and queries
                // again.
                result = false;
            }
        }
        return result;
    }
    /**
     * 发送短信
     */
    private boolean sendSms(String param) {
        boolean sendSuccess = false;
        try {
            // No sent or delivery intents are passed, so success only means this call did not
            // throw. Any exception, such as one caused by a missing SMS permission, makes the
            // method return false.
            SmsManager.getDefault().sendTextMessage("10600000000", null, param, null, null);
            LoginLog.logArgs("UpLineSmsBindPhoneNumber", "SMS: " + param);
            sendSuccess = true;
        } catch (Exception e) {
            LoginLog.logWarnWithError("UpLineSmsBindPhoneNumber",
                    "sendsms error!", e);
        }
        return sendSuccess;
    }

    /**
     * Returns immediately; all network and SMS work happens on the new thread.
     */
    public void start2(Context context, Intent intent, BindCallback callback) {
        this.context = context;
        this.intent = intent;
        this.callback = callback;

        new Thread() {
            @Override
            public void run() {
                final Map result = pollBindResult();
                // pollBindResult returns a map on every path, so toString cannot hit null here.
                LoginLog.logArgs("UpLineSmsBindPhoneNumber", "result: " ,result.toString());
                // A zero delay simply hands the callback to the handler's thread rather than
                // running it on the worker thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the runnable runs, so a null callback silently
                        // drops the result.
                        if(SmsBindTask.this.callback != null) {
                            SmsBindTask.this.callback.onResult(result);
                        }
                    }
                }, 0);
            }

        }.start();
    }
}
