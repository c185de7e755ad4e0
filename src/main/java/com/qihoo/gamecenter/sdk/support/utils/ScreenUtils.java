package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.login.plugin.util.HttpParams2;

/**
 * 屏幕方向（支持模块的名字，同HttpParams2.setScreenOrientation）。
 */
public class ScreenUtils {

	public static void setOrientation(boolean landscape, Activity activity) {
		HttpParams2.setScreenOrientation(landscape, activity);
	}
}
