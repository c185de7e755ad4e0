package com.zentero.qcoinpay.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

/**
 * 360币页面的提示，交给SDK的ToastUtil。
 */
public class ToastUtils {

	public static void showToast(Context context, String msg) {
		ToastUtil.showToast(context, msg);
	}

	public static void show(Context context, String msg) {
		showToast(context, msg);
	}
}
