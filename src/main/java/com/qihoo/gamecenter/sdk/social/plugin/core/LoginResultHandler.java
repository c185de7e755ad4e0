package com.qihoo.gamecenter.sdk.social.plugin.core;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.plugin.stat.PrivacySettings;
import com.qihoo.gamecenter.sdk.suspend.personal.ReceiverRegistrar;

import org.json.JSONObject;

/**
 * 登录结果交给游戏前社交模块的一步：同步待同步的隐私设置，告知悬浮窗登录状态，登录成功时取公告与活动，结果原样返回。
 */
public class LoginResultHandler {

	public static String process(Context context, String loginResult) {
		if (context != null && PrivacySettings.getInstance().isSyncPending(context)) {
			PrivacySettings.getInstance().syncSettings(context);
		}
		if (context != null) {
			JSONObject result = JsonUtils.parseJson(loginResult);
			boolean loggedIn = result != null && result.optInt("errno", -1) == 0;
			ReceiverRegistrar.sendLoginState(context, loggedIn);
			if (loggedIn) {
				Matrix.startNoticeAndPlanning(context);
			}
		}
		return loginResult;
	}
}
