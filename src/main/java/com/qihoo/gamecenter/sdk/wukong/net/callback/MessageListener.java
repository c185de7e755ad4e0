package com.qihoo.gamecenter.sdk.wukong.net.callback;

import com.qihoo.gamecenter.sdk.wukong.net.MiopMessage;

/** 直播间消息：notifyCode 3 消息，2 连接断开，4 系统提示。 */
public interface MessageListener {
    void onMessage(int notifyCode, MiopMessage message);
}
