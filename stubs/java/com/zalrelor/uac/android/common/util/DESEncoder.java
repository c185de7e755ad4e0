/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): DES (first 8 bytes of the key,
 * zero-padded) with Base64 text; null when the input is null or can't be decoded.
 */
package com.zalrelor.uac.android.common.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DESEncoder {

	private static byte[] run(int mode, byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES"));
		return cipher.doFinal(data);
	}

	public static String encB64(String data, String key) {
		try {
			return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, data.getBytes("UTF-8"), key), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decB64(String data, String key) {
		try {
			return new String(run(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.NO_WRAP), key), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
