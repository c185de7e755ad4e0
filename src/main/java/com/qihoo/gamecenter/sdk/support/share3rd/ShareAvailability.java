package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.utils.AppConfig;

/**
 * 各分享渠道在本机上能否使用：微信要求游戏配置了微信appid和WXEntryActivity，短信要求有电话功能。
 */
public class ShareAvailability {

	private static boolean weixinConfigured(Context context) {
		return !TextUtils.isEmpty(AppConfig.getAppId(context)) && WeixinApi.hasEntryActivity(context);
	}

	public static boolean timelineAvailable(Context context) {
		return weixinConfigured(context);
	}

	public static boolean friendsAvailable(Context context) {
		return weixinConfigured(context);
	}

	public static boolean smsAvailable(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static boolean clipboardAvailable(Context context) {
		return context.getSystemService(Context.CLIPBOARD_SERVICE) != null;
	}

	public static boolean systemShareAvailable(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}
}
