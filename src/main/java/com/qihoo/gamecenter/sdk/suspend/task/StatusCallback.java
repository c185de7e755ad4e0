package com.qihoo.gamecenter.sdk.suspend.task;

/** 浮窗开关的结果：errno为0时result是服务器的开关，否则是本地缓存的开关。 */
public interface StatusCallback {
    void onStatusResult(int errno, String errmsg, int result);
}
