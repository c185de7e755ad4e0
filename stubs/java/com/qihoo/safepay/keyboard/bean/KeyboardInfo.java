package com.qihoo.safepay.keyboard.bean;

import android.content.Context;

/**
 * Stand-in for the 360 safe keyboard's layout info (com.qihoo.safepay.keyboard, a native
 * library that can't be had): only the mode, 1 portrait, 2 landscape.
 */
public class KeyboardInfo {

	public final int mode;
	final Context context;

	private KeyboardInfo(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	public static KeyboardInfo newStandardInstance(Context context, int mode) {
		return new KeyboardInfo(context, mode);
	}

	/** Height of the keys in px: 230dp portrait, 180dp landscape. */
	public int getHeight() {
		return (int) ((mode == 2 ? 180 : 230) * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
