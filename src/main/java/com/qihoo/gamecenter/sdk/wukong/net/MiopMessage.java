package com.qihoo.gamecenter.sdk.wukong.net;

import org.json.JSONObject;

/**
 * 直播间推送的一条消息：{"type":1,"sender":{"qid","nickname"},"content"} 为聊天，
 * {"type":206,"sender":{...},"gift":{"name","num"}} 为送礼。
 */
public class MiopMessage {

    public static class Sender {
        public String qid;
        public String nickname;
    }

    public long msgId;
    public long appId;
    public int type = -1;
    public Sender chatSender;
    public Sender eventSender;
    public String content;
    public String giftName;
    public int giftNum;

    public MiopMessage(long msgId, long appId, String json) {
        this.msgId = msgId;
        this.appId = appId;
        try {
            JSONObject jo = new JSONObject(json);
            type = jo.optInt("type", -1);
            JSONObject senderJson = jo.optJSONObject("sender");
            Sender sender = null;
            if (senderJson != null) {
                sender = new Sender();
                sender.qid = senderJson.optString("qid", "");
                sender.nickname = senderJson.optString("nickname", "");
            }
            if (type == 1) {
                chatSender = sender;
                content = jo.optString("content", "");
            } else if (type == 206) {
                eventSender = sender;
                JSONObject gift = jo.optJSONObject("gift");
                giftName = gift != null ? gift.optString("name", "") : "";
                giftNum = gift != null ? gift.optInt("num", 1) : 1;
            }
        } catch (Throwable e) {
            type = -1;
        }
    }

    public boolean isValid() {
        return (type == 1 && chatSender != null) || (type == 206 && eventSender != null);
    }

    @Override
    public String toString() {
        Sender sender = type == 1 ? chatSender : eventSender;
        return "msgId=" + msgId + ", type=" + type + ", sender=" + (sender != null ? sender.qid : null)
                + ", content=" + (type == 1 ? content : giftName + " x" + giftNum);
    }
}
