package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

/**
 * 服务器没给分享标题、描述时的默认文字（游戏名）。
 */
public class ShareDefaults {

	public static String getDefaultTitle(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getDefaultDesc(Context context) {
		return "我正在玩《" + getDefaultTitle(context) + "》，快来一起玩吧！";
	}
}
