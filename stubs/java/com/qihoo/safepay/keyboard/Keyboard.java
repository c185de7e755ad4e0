package com.qihoo.safepay.keyboard;

import android.content.Context;

import com.qihoo.safepay.keyboard.bean.KeyboardInfo;

/**
 * Stand-in for the 360 safe keyboard's key layout (com.qihoo.safepay.keyboard, a native
 * library that can't be had): a fixed height from its KeyboardInfo.
 */
public class Keyboard {

	private final KeyboardInfo info;

	public Keyboard(Context context, KeyboardInfo info) {
		this.info = info;
	}

	public int getHeight() {
		return info.getHeight();
	}
}
