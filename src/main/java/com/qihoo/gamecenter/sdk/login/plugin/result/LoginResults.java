package com.qihoo.gamecenter.sdk.login.plugin.result;

/**
 * 登录模块的固定结果。
 */
public class LoginResults {

	/** 登录成功但帐号未激活（激活码未通过）。 */
	public static final String NOT_ACTIVATED = "{\"errno\":-3,\"errmsg\":\"帐号未激活\"}";
}
