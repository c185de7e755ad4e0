package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.view.View;

import java.security.MessageDigest;

/**
 * Stand-in for the 360 safe keyboard view (com.qihoo.safepay.keyboard, a native library that
 * can't be had): a plain view that keeps the digits typed through input(). Each digit reports
 * onChanged(length); the sixth is checked: all the same → onError(200), ascending → onError(300),
 * descending → onError(400), else onCompleted(). getSec() is the MD5 (hex) of the six digits,
 * the opaque form the pages send. After onError/onCompleted the entry starts again.
 */
public class KeyboardView extends View {

	public static final int PASSWORD_LENGTH = 6;

	public interface OnKeyboardLegalActionListener {
		void onChanged(int length);

		void onCompleted();

		void onError(int errorCode);
	}

	private final StringBuilder digits = new StringBuilder();
	private OnKeyboardLegalActionListener listener;
	private Keyboard keyboard;

	public KeyboardView(Context context) {
		super(context);
	}

	public void setOnKeyboardLegalActionListener(OnKeyboardLegalActionListener listener) {
		this.listener = listener;
	}

	public void setKeyboard(Keyboard keyboard) {
		this.keyboard = keyboard;
	}

	public Keyboard getKeyboard() {
		return keyboard;
	}

	public void reset() {
		digits.setLength(0);
	}

	/** Types keys: digits are kept, anything else is ignored. */
	public void input(String keys) {
		for (char c : keys.toCharArray()) {
			if (c < '0' || c > '9' || digits.length() >= PASSWORD_LENGTH) {
				continue;
			}
			digits.append(c);
			if (listener != null) {
				listener.onChanged(digits.length());
			}
			if (digits.length() == PASSWORD_LENGTH) {
				int error = check(digits.toString());
				if (listener != null) {
					if (error == 0) {
						listener.onCompleted();
					} else {
						listener.onError(error);
					}
				}
				reset();
			}
		}
	}

	private static int check(String pwd) {
		boolean same = true, up = true, down = true;
		for (int i = 1; i < pwd.length(); i++) {
			int step = pwd.charAt(i) - pwd.charAt(i - 1);
			same &= step == 0;
			up &= step == 1;
			down &= step == -1;
		}
		return same ? 200 : up ? 300 : down ? 400 : 0;
	}

	public String getSec() {
		if (digits.length() != PASSWORD_LENGTH) {
			return "";
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(digits.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
