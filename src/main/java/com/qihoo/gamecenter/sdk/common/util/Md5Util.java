package com.qihoo.gamecenter.sdk.common.util;

import java.security.MessageDigest;

/**
 * MD5摘要，32位小写十六进制。
 */
public class Md5Util {

	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		try {
			return md5(text.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String md5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			return null;
		}
	}

	public static String getMd5(String text) {
		return md5(text);
	}
}
