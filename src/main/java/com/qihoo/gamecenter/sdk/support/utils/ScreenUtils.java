package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;

/**
 * 支持模块的屏幕方向设置，同HttpParams2.setScreenOrientation。
 */
public class ScreenUtils {

	public static void setOrientation(boolean landscape, Activity activity) {
		HttpParams2.setScreenOrientation(landscape, activity);
	}
}
