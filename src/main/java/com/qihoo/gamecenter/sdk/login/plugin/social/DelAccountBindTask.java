/*
 * Removes the binding between an account and a qid. The two arguments are signed into a
 * CommonAccount.delAccountBind URL with type 2 and the app version code, and the server response
 * is returned.
 */
package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;

import java.util.HashMap;

/**
 * 解绑帐号
 *
 */
public class DelAccountBindTask extends BaseTask {
	
	public DelAccountBindTask(Context context) {
		super(context, null);
	}

	@Override
	protected String doRequest(String... args) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "CommonAccount.delAccountBind");
		params.put("type", "2");
		// Requires at least two arguments, the qid first and the account second; with fewer, an
		// index exception is thrown.
		params.put("qid", args[0]);
		params.put("account", args[1]);
		String urlApi = UrlSigner.buildUrl(params, AppInfoUtils.getVersionCode(mContext));
		if (urlApi == null) {
			return null;
		}
		return ServerAgentWrap.request(mContext, urlApi);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return doRequest((String[]) params);
	}
}
