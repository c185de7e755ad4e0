package com.qihoo.gamecenter.sdk.support.bbs;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;

/**
 * 在SDK的网页界面（2049）打开论坛或活动地址，屏幕方向随来源界面。
 */
public class BbsLauncher {

	public static void open(Context context, Intent src, String url, String from, IDispatcherCallback callback) {
		Intent intent = new Intent();
		intent.putExtra("function_code", 2049);
		intent.putExtra("page_url", url);
		intent.putExtra("page_from", from);
		intent.putExtra("screen_orientation", src == null || src.getBooleanExtra("screen_orientation", true));
		intent.putExtra("is_in_sdk_call", true);
		HttpParams2.dispatch(context, intent, callback);
	}
}
