package com.qihoo360.accounts.api.auth.p;

/**
 * 验证码：sc是接口发下的验证码标识，uc是用户输入的验证码。
 */
public class CaptchaInfo {

	public final String sc;
	public final String uc;

	public CaptchaInfo(String sc, String uc) {
		this.sc = sc;
		this.uc = uc;
	}
}
