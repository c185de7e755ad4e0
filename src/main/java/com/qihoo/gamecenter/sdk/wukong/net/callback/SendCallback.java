package com.qihoo.gamecenter.sdk.wukong.net.callback;

/** 发送聊天消息的结果，0为成功。 */
public interface SendCallback {
    void onResult(int errorCode);
}
