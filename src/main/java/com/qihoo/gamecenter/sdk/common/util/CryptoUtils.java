package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES（ECB/PKCS5Padding，8字符密钥）+ Base64：encrypt 与 decrypt 互逆。
 */
public class CryptoUtils {

	public static String encrypt(String content, String key) {
		if (content == null) {
			return null;
		}
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			Logger.error("CryptoUtils", "encrypt error", e);
			return null;
		}
	}

	public static byte[] decode(String text) {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (Exception e) {
			Logger.error("CryptoUtils", "decode error", e);
			return null;
		}
	}

	public static String decrypt(byte[] data, String key) {
		if (data == null) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
		} catch (Exception e) {
			Logger.error("CryptoUtils", "decrypt error", e);
			return null;
		}
	}

	/** 解密Base64文本。 */
	public static String decrypt(String text, String key) {
		return text != null ? decrypt(decode(text), key) : null;
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher;
	}
}
