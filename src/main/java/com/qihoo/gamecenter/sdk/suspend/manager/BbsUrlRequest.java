/*
 * Requests a forum address from a remote endpoint and turns the reply into an error code and a
 * URL. fetchBbsUrl builds the request URL from the app id, a fresh nonce, the access token, the
 * SDK version and a secret. It performs the request while blocking the caller, and decodes any
 * reply with that same secret. fetchBbsUrlAsync runs that work on a new thread, parses the text
 * with BbsResult.parse, and delivers the result through a Handler of the thread that called it.
 */
package com.qihoo.gamecenter.sdk.suspend.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2.NameValue;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用于取得bbs地址信息. 用法:<br/>
 * 1. 通过异步获取:
 * fetchBbsUrlAsync(context, new BbsCallback() {<br/>
 * public void onResult(BbsResult result) {<br/>
 * 处理数据<br/>
 * }<br/>
 * });<br/>
 * 2. 同步获取:<br/>
 * fetchBbsUrl(context);<br/>
 * 返回的是原始的json串，并未对其进行解析，不推荐在UI线程中调用，否则会因网络延时，导致<br/>
 * UI线程很卡.<br/>
 * <p/>
 */
public class BbsUrlRequest {

    /**
     * Blocks on network I/O. Returns null for a null context or when no reply arrives; otherwise
     * it returns the reply decoded with the secret that built the URL.
     */
    public static String fetchBbsUrl(Context context) {
        if (context == null) {
            return null;
        }
        List params = new ArrayList();
        String appId = AppInfoUtils.getAppId(context);
        String nonce = HttpParams2.getNonce();
        NameValue param1 = new NameValue("appid", appId);
        NameValue param2 = new NameValue("nonce", nonce);
        params.add(param1);
        params.add(param2);
        List httpHeader = new ArrayList();
        String token = AccountManager.getAccessToken();
        NameValue param3 = new NameValue("access_token", token);
        httpHeader.add(param3);
        NameValue param4 = new NameValue("sdkver", HttpParams2.getSdkVersion());
        httpHeader.add(param4);
        // One secret is read once and reused for building the URL, fetching and decoding, so all
        // three steps agree.
        String secret = HttpParams2.getSecret();
        String url = HttpParams2.buildUrl("http://api.gamebox.360.cn/10/popup/bbs?", params, httpHeader, httpHeader, secret);
        Logger.debug("BBSUrlRequest", "getBBSUrlInfoFromServer url = ", url);
        String ret = ServerAgentWrap.fetchResultWithValue(context, url, secret);
        String decodedResult = ret;
        if (ret != null) {
            decodedResult = HttpParams2.decode(ret, secret);
            Logger.debug("BBSUrlRequest", "getBBSUrlInfoFromServer ret = ", decodedResult);
        }
        return decodedResult;
    }

    public static boolean fetchBbsUrlAsync(final Context context, final BbsCallback callback) {
        if (context == null) {
            return false;
        }
        // Bound to the calling thread, which must have a Looper; the callback runs on that thread,
        // not on the worker.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = fetchBbsUrl(context);
                // A failed request gives a null string, and parse turns that into a null
                // BbsResult, which is still passed to the callback.
                final BbsResult bbsResult = BbsResult.parse(result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(bbsResult);
                        }
                    }
                });
            }
        }).start();
        // true only means the worker was started, not that the request succeeded.
        return true;
    }

    /**
     * 获取BBS请求返回的错误码与地址
     * <p/>
     */
    public static class BbsResult {

        /**
         * Stays -1 when the reply has no errno field.
         */
        public int errno = -1;
        public String bbsUrl;

        /**
         * Example: {"errno":0,"data":{"bbs":"u"}} gives errno 0 and bbsUrl "u"; {"errno":5} gives
         * errno 5 and a null bbsUrl. Empty text, malformed JSON, or errno 0 with no data object
         * makes getJSONObject or the constructor throw, which is caught, so null is returned.
         */
        public static BbsResult parse(String result) {
            BbsResult instance = null;
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    BbsResult parsed = new BbsResult();
                    parsed.errno = jObj.optInt("errno", -1);
                    if (parsed.errno == 0) {
                        JSONObject dataObj = jObj.getJSONObject("data");
                        if (dataObj == null) {
                            return instance;
                        }
                        // A data object without a bbs key yields an empty string rather than null.
                        parsed.bbsUrl = dataObj.optString("bbs", "");
                    }
                    instance = parsed;
                } catch (Throwable e) {
                    Logger.error("BBSUrlRequest", "parse error", e.getLocalizedMessage());
                }
            }
            return instance;
        }
    }

    /**
     * 异步回调接口
     * <p/>
     */
    public static interface BbsCallback {
        void onResult(BbsResult result);
    }
}
