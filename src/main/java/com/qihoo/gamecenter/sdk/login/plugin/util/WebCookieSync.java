package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * 把登录的Q/T cookie写入WebView的cookie，之后回调。
 */
public class WebCookieSync {

	public interface CookieSyncCallback {
		void onSynced(boolean success);
	}

	public static void syncCookie(WebView webView, String url, CookieSyncCallback callback) {
		boolean synced = false;
		try {
			CookieManager manager = CookieManager.getInstance();
			manager.setAcceptCookie(true);
			String[] cookies = AccountManager.getCookies();
			if (cookies != null) {
				for (String cookie : cookies) {
					manager.setCookie(url, cookie);
				}
				manager.flush();
				synced = true;
			}
		} catch (Exception e) {
			LoginLog.logWarnWithError("WebCookieSync", "sync cookie error", e);
		}
		callback.onSynced(synced);
	}
}
