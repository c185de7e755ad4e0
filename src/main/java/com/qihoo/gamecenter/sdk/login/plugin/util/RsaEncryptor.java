/*
 * Encrypts bytes with a built-in RSA public key. It creates one shared RsaCipher on first use and
 * returns null whenever encryption throws.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.util.Base64Util;

public class RsaEncryptor {
	
	private static RsaCipher rsaCipher = null;
	
	public static byte[] encrypt(byte[] src) {
		if (rsaCipher == null) {
			try {
				String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYVdFA7AueC2diNT/RP+EksTpyv6JLJfT23c2O6TWY0IyLwjGe4VL48GPJhCQcbzzNbEbiMIjVSP0yOilosruoJaxBANLhsODZ5IfRAazGeXxe7rlIvFF8baXubmvL93HUFLvC7bcotE04pol15Aa1jfQzT6jpXZsoXuLPh+vzZwIDAQAB";
				byte[] keyBytes = Base64Util.decode(key.getBytes("UTF-8"), 0);
				rsaCipher = new RsaCipher(keyBytes);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// If key setup failed, rsaCipher is still null, so the call below throws, null is
		// returned, and setup is retried on the next call.
		byte[] result = null;
		try {
			result = rsaCipher.encrypt(src);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
