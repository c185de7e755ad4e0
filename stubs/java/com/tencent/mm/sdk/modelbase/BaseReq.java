/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, wechat-sdk-android-with-mta, not on Maven
 * Central): a request sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
