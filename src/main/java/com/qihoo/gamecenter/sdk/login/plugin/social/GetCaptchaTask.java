/*
 * Fetches a captcha from the server. The signed UserIntf.getCaptcha URL is built once in the
 * constructor, and each background run fetches it through the server agent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.social;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.sign.UrlSigner;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;

import java.util.HashMap;

public class GetCaptchaTask extends BaseTask {
	
	private String captchaUrl = null;
	
	public GetCaptchaTask(Context context, Intent intent) {
		super(context, intent);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "UserIntf.getCaptcha");
		captchaUrl = UrlSigner.buildUrl(params, AppInfoUtils.getVersionCode(context));
		LoginLog.logArgs("Plugin.GetVerifyTask", "url = " + captchaUrl); 
	}

	@Override
	public String doRequest(String... args) {
		// If signing produced no URL, null is returned without any network access. The arguments
		// are ignored.
		return TextUtils.isEmpty(captchaUrl) ? null : ServerAgentWrap.fetch(mContext, captchaUrl);
	}
	
	@Override
	public Object doInBackground(Object... params) {
		return doRequest((String[]) params);
	}
}
