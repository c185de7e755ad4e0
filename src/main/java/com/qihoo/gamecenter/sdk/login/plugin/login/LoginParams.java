package com.qihoo.gamecenter.sdk.login.plugin.login;

/**
 * 一次登录的参数：帐号、qid与Q/T，自动登录与无界面标志。
 */
public class LoginParams {

	public String account;
	public String qid;
	public String q;
	public String t;
	public boolean autoLogin;
	public boolean noUi;
}
