package com.qihoo.gamecenter.sdk.demos.utils;

/**
 * 获取用户信息的回调，失败时为null。
 */
public interface QihooUserInfoListener {

	void onGotUserInfo(QihooUserInfo userInfo);
}
