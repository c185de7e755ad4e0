package com.qihoo.gamecenter.sdk.social.plugin.init;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.login.plugin.social.SocialUserLoginTaskHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResponse2;
import com.qihoo.gamecenter.sdk.social.plugin.stat.DbCloser;
import com.qihoo.gamecenter.sdk.social.plugin.stat.PrivacySettings;
import com.qihoo.gamecenter.sdk.social.plugin.stat.SocialLog;

/**
 * 社交模块初始化（532）：已登录用户在社交服务上登录，有待同步的隐私设置时同步，
 * 登录结果交给监听者（主线程）。
 */
public class SocialInitializer {

	public interface InitListener {
		void onSocialInitFine(String result);
	}

	public static void init(final Context context, final InitListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				String result = null;
				try {
					HttpResponse2 resp = SocialUserLoginTaskHelper.socialLogin(context, new Intent(),
							AccountManager.getAccessToken(), AccountManager.getLoginAccount());
					if (resp != null && resp.json != null) {
						result = resp.json.toString();
					}
					if (PrivacySettings.getInstance().isSyncPending(context)) {
						PrivacySettings.getInstance().syncSettings(context);
					}
				} catch (Exception e) {
					SocialLog.logError("Plugin.SocialInitializer", "init error", e);
				}
				final String ret = result != null ? result : DbCloser.buildErrorJson(400, "http request exception");
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onSocialInitFine(ret);
						}
					}
				});
			}
		}.start();
	}
}
