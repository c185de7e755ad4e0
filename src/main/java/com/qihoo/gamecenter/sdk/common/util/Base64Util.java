package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

/**
 * Base64编解码（flags同android.util.Base64）。
 */
public class Base64Util {

	public static byte[] encode(byte[] data, int flags) {
		return Base64.encode(data, flags);
	}

	public static byte[] decode(byte[] data, int flags) {
		return Base64.decode(data, flags);
	}
}
