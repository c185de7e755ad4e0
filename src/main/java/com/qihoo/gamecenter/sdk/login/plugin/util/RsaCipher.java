package com.qihoo.gamecenter.sdk.login.plugin.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用X.509编码的RSA公钥加密（RSA/ECB/PKCS1Padding）。
 */
public class RsaCipher {

	private final PublicKey publicKey;

	public RsaCipher(byte[] x509Key) throws Exception {
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(x509Key));
	}

	public byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}
}
