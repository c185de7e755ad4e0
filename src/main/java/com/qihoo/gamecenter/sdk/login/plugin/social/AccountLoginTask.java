/*
 * Logs in with an account name and password fixed at construction. When the task runs in the
 * background, it builds a login URL that includes the app version code and sends it through the
 * server agent, returning the raw response string or null.
 */
package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.core.LoginRequest;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;

/**
 * 帐号密码登录
 *
 */
public class AccountLoginTask extends BaseTask {
	
	private String account;
	private String password;
	private String captcha;
	public AccountLoginTask(Context context, String account, String password, String captcha) {
		super(context, null);
		this.account = account;
		this.password = password;
		this.captcha = captcha;
	}

	@Override
	protected String doRequest(String... args) {
		// Both the account and the password are required; a null or empty value skips the network
		// call and yields null.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			return null;
		}
		
		int versionCode = AppInfoUtils.getVersionCode(mContext);
		String mHttpRequest = LoginRequest.buildLoginUrl(account, password, captcha, true, null, null, versionCode);
		return mHttpRequest != null ? ServerAgentWrap.requestWithFlag(mContext, mHttpRequest, 1) : null;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return doRequest((String[]) params);
	}
}
