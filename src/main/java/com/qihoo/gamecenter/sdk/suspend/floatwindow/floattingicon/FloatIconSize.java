package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;

/** 浮标的边长（像素）。 */
public class FloatIconSize {

	public static int getSize(Activity activity) {
		return AppInfoUtils.dpToPx(activity, 48f);
	}
}
