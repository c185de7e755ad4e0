package com.qihoo.gamecenter.sdk.social.plugin.core;

import android.content.Context;

import com.qihoo.gamecenter.sdk.social.plugin.stat.PrivacySettings;

/**
 * 登录结果交给游戏前社交模块的一步：同步待同步的隐私设置，结果原样返回。
 */
public class LoginResultHandler {

	public static String process(Context context, String loginResult) {
		if (context != null && PrivacySettings.getInstance().isSyncPending(context)) {
			PrivacySettings.getInstance().syncSettings(context);
		}
		return loginResult;
	}
}
