package com.qihoo.gamecenter.sdk.support.systemmessage;

import org.json.JSONObject;

/**
 * 一条系统消息（msg/get_list.json、msg/get_latest.json的msgs项）。
 */
public class SystemMessage {

    public String id;
    public String title;
    public String content;
    public String time;
    public boolean isRead;

    public void parse(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        content = json.optString("content");
        time = json.optString("time");
        isRead = json.optInt("is_read") == 1;
    }
}
