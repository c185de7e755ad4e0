/*
 * Fetches one page of system messages for a user through a signed GET request and parses the reply
 * into a MessageListResult. buildUrl takes the user id, a last message id and a direction, in that
 * order. parseResult passes the JSON to parseResponse, which fills the message list and, in the
 * same pass, counts unread messages and collects their ids. The result also carries the server's
 * more flag and an error code that isAuthError checks against a fixed set.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListTask extends BaseHttpTask {
    private static int counter = 0;

    public MessageListTask(Context context, BaseHttpTask.Callback callback) {
        super(context, callback, false);
    }

    @Override
    protected String buildUrl(Context context, String... params) {
        String reqUrl = null;
        String uid = getParam(0, params);
        String lastId = getParam(1, params);
        String dir = getParam(2, params);
        // User id and direction are required, and without either the method returns null. An empty
        // last id falls back to "0", so ("u1", null, "1") requests last_id=0.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(dir)) {
            if (TextUtils.isEmpty(lastId)) {
                lastId = "0";
            }
            // Sorted keys put the parameters in the order app_key, dir, last_id, user_id.
            TreeMap<String, String> paramMap = new TreeMap<String, String>();
            paramMap.put("app_key", AppInfoUtils.getAppKey(context));
            paramMap.put("user_id", uid);
            paramMap.put("last_id", lastId);
            paramMap.put("dir", dir);
            reqUrl = "http://msg.gamecenter.example/msg/get_list.json?"
                    + AppInfoUtils.buildSignedQuery(paramMap, AppInfoUtils.getSignKey(context));
            Logger.debug("GetSysMsgListTask", "req url = " + reqUrl);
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

    protected MessageListResult parseResponse(JSONObject json) {
        MessageListResult result = null;
        if (json != null) {
            result = new MessageListResult();
            result.errorCode = json.optInt("error_code", -1);
            result.errorMsg = json.optString("error");
            // Only the exact value 1 counts as more; a missing key or any other number leaves
            // hasMore false.
            result.hasMore = json.optInt("more", 0) == 1;
            // If an element is not an object or parse throws, the loop stops there. Messages
            // already added stay in the result, later ones are dropped, and the error is only
            // logged.
            try {
                JSONArray arr = json.optJSONArray("msgs");
                if (arr != null) {
                    int size = arr.length();
                    for (int i = 0; i < size; ++i) {
                        JSONObject jobj = arr.getJSONObject(i);
                        SystemMessage msg = new SystemMessage();
                        msg.parse(jobj);
                        result.messages.add(msg);
                        // unreadCount grows once per unread message, while unreadIds is a set. So
                        // two unread messages sharing an id give a count of 2 but only one stored
                        // id.
                        if (msg.isRead == false) {
                            result.unreadCount++;
                            result.unreadIds.add(msg.id);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("GetSysMsgListTask", e.toString());
            }
        }
        return result;
    }

    public static class MessageListResult {
        private int errorCode = -1;
        private String errorMsg;
        private int unreadCount = 0;
        private boolean hasMore = false;
        private List messages = new ArrayList();
        private HashSet unreadIds = new HashSet();

        public MessageListResult() {
        }

        /**
         * True for exactly six server error codes. The -1 used when the reply lacks error_code is
         * not among them.
         */
        public boolean isAuthError() {
            return errorCode == 4010201
                    || errorCode == 4010202
                    || errorCode == 4009911
                    || errorCode == 4009912
                    || errorCode == 4009914
                    || errorCode == 4009913;
        }

        public List getMessages() {
            return messages;
        }

        /**
         * Returns the id of the final message in reply order, or null when the page holds no
         * messages.
         */
        public String getLastMessageId() {
            String lastId = null;
            int size = messages.size();
            if (size > 0) {
                SystemMessage msg = (SystemMessage) messages.get(size - 1);
                lastId = msg.id;
            }
            return lastId;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public boolean hasMore() {
            return hasMore;
        }

        /**
         * Hands out the live set, so a caller's changes are visible through this result.
         */
        public Set getUnreadIds() {
            return unreadIds;
        }
    }
}
