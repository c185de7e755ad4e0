/*
 * Changes the user name on the server. The caller sets the new name first; the background run then
 * signs a UserIntf.modifyUserName request and sends it with the stored account cookies through its
 * own HttpExecutor, returning the response.
 */
package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;

import java.util.HashMap;

/**
 * 修改用户名
 *
 */
public class ModifyUserNameTask extends BaseTask {

	private String userName;
	private HttpExecutor storage;
	
	public ModifyUserNameTask(Context context, Intent intent) {
		super(context, intent);
		storage = HttpExecutor.create(context);
	}
	
	public HttpExecutor getStorage() {
		return storage;
	}
	
	@Override
	protected String doRequest(String... args) {
		HashMap<String, String> params = new HashMap<String, String>();
		// setUserName must be called before the task runs; otherwise the request carries a null
		// username.
		params.put("username", userName);
		params.put("method", "UserIntf.modifyUserName");
		String httpUrl = UrlSigner.buildUrl(params, AppInfoUtils.getVersionCode(mContext));
		// Cookies are copied from AccountManager on each run, so the request uses the session held
		// at that moment.
		storage.setCookies(AccountManager.getCookies());
		String result = storage.get(httpUrl);
		return result;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return doRequest((String[]) params);
	}
	
}
