/*
 * Requests a user's latest system messages and several configuration values in one signed GET
 * call, then flattens the JSON reply into a RecentResult. buildUrl needs only the user id, and
 * parseResult passes the reply to parseResponse. Besides the message list, the result holds a
 * customer-service flag from new_cnts and string settings from pkg_conf, app_conf and user_conf.
 * Each of these is read only when its enclosing object is present.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get recent system message task.
 */
public class RecentMessageTask extends BaseHttpTask {
    public RecentMessageTask(Context context, BaseHttpTask.Callback callback) {
        super(context, callback, false);
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        final String uid = getParam(0, params);
        String reqUrl = null;
        // An empty user id yields a null URL; otherwise only app_key and user_id are sent.
        if (!TextUtils.isEmpty(uid)) {
            TreeMap<String, String> paramMap = new TreeMap<String, String>();
            paramMap.put("app_key", AppInfoUtils.getAppKey(context));
            paramMap.put("user_id", uid);
            reqUrl = "http://msg.gamecenter.example/msg/get_latest.json?"
                    + AppInfoUtils.buildSignedQuery(paramMap, AppInfoUtils.getSignKey(context));
            Logger.debug("GetRecentSysMsgTask", "req url = " + reqUrl);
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

    protected RecentResult parseResponse(JSONObject json) {
        Logger.debug("GetRecentSysMsgTask", "get http res entry!, content: ", json);
        RecentResult result = null;
        if (json != null) {
            result = new RecentResult();
            result.errorCode = json.optInt("error_code", -1);
            result.errorMsg = json.optString("error");
            // All sections share one try block. A failure while parsing msgs therefore also skips
            // the flag and configuration reads, leaving them at their defaults of false and null.
            try {
                JSONArray arr = json.optJSONArray("msgs");
                if (arr != null) {
                    int size = arr.length();
                    for (int i = 0; i < size; ++i) {
                        JSONObject jobj = arr.getJSONObject(i);
                        SystemMessage msg = new SystemMessage();
                        msg.parse(jobj);
                        result.messages.add(msg);
                    }
                }

                JSONObject cntObj = json.optJSONObject("new_cnts");
                if (cntObj != null) {
                    // optInt falls back to 0, so a missing customer_service key reads as false;
                    // only 1 counts as true.
                    result.hasCustomerService = (cntObj.optInt("customer_service") == 1);
                }

                JSONObject pkgConf = json.optJSONObject("pkg_conf");
                if (pkgConf != null) {
                    // org.json's optString renders a JSON null as the text "null", which is mapped
                    // back to an empty string here, as it is for welfare, gift and wallet below.
                    result.guideVersion = pkgConf.optString("guide_ver", "");
                    if ("null".equals(result.guideVersion)) {
                        result.guideVersion = "";
                    }
                }

                JSONObject appConf = json.optJSONObject("app_conf");
                if (appConf != null) {
                    // Each of these strings stays null when its enclosing object is absent. It
                    // becomes "" when the object exists but lacks the key.
                    result.welfare = appConf.optString("welfare", "");
                    if ("null".equals(result.welfare)) {
                        result.welfare = "";
                    }
                    result.gift = appConf.optString("gift", "");
                    if ("null".equals(result.gift)) {
                        result.gift = "";
                    }
                }
                //  钱包信息
                JSONObject userConf = json.optJSONObject("user_conf") ;
                if(userConf != null){
                    result.wallet = userConf.optString("wallet" , "");
                    if("null".equals(result.wallet)){
                        result.wallet = "";
                    }
                }
            }catch (Exception e) {
                Logger.error("GetRecentSysMsgTask", e.toString());
            }
        }
        return result;
    }

    /**
     * A new instance starts with an empty message list, no customer service and -1 as the error
     * code. parseResponse overwrites these from the reply.
     */
    public static class RecentResult{
        private ArrayList messages = new ArrayList();
        private boolean hasCustomerService = false;
        private int errorCode = -1;
        private String errorMsg;
        private String welfare;
        private String gift;
        private String guideVersion;
        private String wallet ;

        /**
         * Returns the live list, so changes made by one caller are seen by every holder of this
         * result.
         */
        public ArrayList getMessages() {
            return messages;
        }

        public boolean hasCustomerService(){
            return hasCustomerService;
        }

        public String getWelfare(){
            return welfare;
        }

        public String getWallet(){ return wallet;}

        public String getGift(){
            return gift;
        }
    }
}
