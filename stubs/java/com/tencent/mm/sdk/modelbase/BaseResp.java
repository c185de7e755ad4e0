/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk): WeChat's answer to a request
 * (errCode 0 = ok, -2 = cancelled by the user).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
	public String errStr;
	public String transaction;
}
