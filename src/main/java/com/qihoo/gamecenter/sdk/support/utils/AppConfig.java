package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;

/**
 * 分享用的配置：微信的appid（清单meta-data QHOPENSDK_WEIXIN_APPID，未配置时为null），网络检查。
 */
public class AppConfig {

	public static String getAppId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = info.metaData != null ? info.metaData.get("QHOPENSDK_WEIXIN_APPID") : null;
			return value != null ? String.valueOf(value) : null;
		} catch (Exception e) {
			Logger.error("AppConfig", "getAppId error", e);
			return null;
		}
	}

	/** 网络可用时为true，否则提示tip。 */
	public static boolean checkNetwork(Context context, String tip) {
		return HttpParams2.checkNetwork(context, tip, null);
	}
}
