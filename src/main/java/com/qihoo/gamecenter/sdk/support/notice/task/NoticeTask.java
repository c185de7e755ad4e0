/*
 * Builds a signed GET request for the app notice and runs it in the background, returning the
 * response body from HttpExecutor. The constructor reads the app key, signing secret and mid
 * source once. executeTask puts the request fields in a TreeMap so they come out in key order, and
 * AppInfoUtils.buildQueryString builds the query from them with signSecret.
 */
package com.qihoo.gamecenter.sdk.support.notice.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.SdkAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.TreeMap;

public class NoticeTask extends SdkAsyncTask {

    private String appKey;
    private String signSecret;
    private String midSource;
    private HttpExecutor httpClient;

    public NoticeTask(Context context, Intent intent) {
        super(context, intent);
        appKey = AppInfoUtils.getAppKey(this.context);
        signSecret = AppInfoUtils.getSignSecret(this.context);
        midSource = AppInfoUtils.getMidSource(this.context);
        httpClient = HttpExecutor.create(context);
    }

    @Override
    public String executeTask(String... params) {

        TreeMap<String, String> treeMap = new TreeMap();
        treeMap.put("app_key", appKey);
        treeMap.put("ex_notice_id", intent.getStringExtra("ex_notice_id"));
        treeMap.put("type_id", intent.getStringExtra("type_id"));
        treeMap.put("user_id", intent.getStringExtra("user_id"));
        // The device mid is sent only as its MD5 hash, and t carries the current time in
        // milliseconds.
        treeMap.put("mid", Md5Util.md5(midSource));
        treeMap.put("t", String.valueOf(System.currentTimeMillis()));

        String qs = AppInfoUtils.buildQueryString(treeMap, signSecret);

        String url = "https://game-api.example/mobile/get_app_notice.json?" + qs;

        Logger.info("NoticeTask", "url = ", url);

        return httpClient.get(url);
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Forwards to executeTask; the cast requires the task to have been started with a String
        // array.
        return executeTask((String[]) params);
    }
}
