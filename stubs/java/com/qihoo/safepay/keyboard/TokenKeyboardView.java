package com.qihoo.safepay.keyboard;

import android.content.Context;

/**
 * Stand-in for the 360 safe keyboard's token view (com.qihoo.safepay.keyboard, a native
 * library that can't be had): the same plain keyboard as KeyboardView.
 */
public class TokenKeyboardView extends KeyboardView {

	public TokenKeyboardView(Context context) {
		super(context);
	}
}
