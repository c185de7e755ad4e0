/*
 * Builds a signed GET request that reports one user's message ids as read, and turns the JSON
 * reply into a MarkReadResult holding only an error code and message. buildUrl supplies the
 * request, no POST URL or body is produced, and parseResult hands the reply to parseResponse.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class MarkReadTask extends BaseHttpTask {
    public MarkReadTask(Context context, BaseHttpTask.Callback callback) {
        super(context, callback, false);
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        // Stays null unless both the user id (first param) and the message id string (second
        // param) are non-empty, so a call missing either yields no URL.
        String reqUrl = null;
        final String uid = getParam(0, params);
        final String ids = getParam(1, params);
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(ids)) {
            // A TreeMap keeps its keys sorted, so the parameters reach the signing helper in the
            // order app_key, msg_ids, user_id.
            TreeMap<String, String> paramMap = new TreeMap<String, String>();
            paramMap.put("app_key", AppInfoUtils.getAppKey(context));
            paramMap.put("user_id", uid);
            paramMap.put("msg_ids", ids);
            reqUrl = "http://msg.gamecenter.example/msg/mark.json?"
                    + AppInfoUtils.buildSignedQuery(paramMap, AppInfoUtils.getSignKey(context));
            Logger.debug("SetSysMsgReaded2SvrTask", "req url = " + reqUrl);
        }

        return reqUrl;
    }

    @Override
    protected String getPostUrl() {
        return null;
    }

    @Override
    protected Object parseResult(JSONObject json) {
        return parseResponse(json);
    }

    @Override
    protected Map buildPostParams(Context context, String... params) {
        return null;
    }

    protected MarkReadResult parseResponse(JSONObject json) {
        MarkReadResult result = null;
        if (json != null) {
            result = new MarkReadResult();
            // A reply without error_code gets -1, the same value a fresh MarkReadResult starts
            // with. A null reply gives a null result rather than an empty object.
            result.errorCode = json.optInt("error_code", -1);
            result.errorMsg = json.optString("error");
        }
        return result;
    }

    public class MarkReadResult {
        private int errorCode = -1;
        private String errorMsg;

        public MarkReadResult() {
        }

        public int getErrorCode(){
            return errorCode ;
        }
    }
}
