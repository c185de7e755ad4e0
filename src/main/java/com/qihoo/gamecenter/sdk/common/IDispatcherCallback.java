package com.qihoo.gamecenter.sdk.common;

/**
 * SDK接口的结果回调，结果为JSON字符串。
 */
public interface IDispatcherCallback {

	void onFinished(String data);
}
