/*
 * Stand-in for the iapppay SDK's RSAHelper (vendor jar): a real MD5withRSA check against a base64
 * X.509 public key. The vendor's key pair can't be had, so a test may name the public key of its own
 * pair (setPlatformKey); that key then stands for the vendor key the caller passes.
 */
package com.iapppay.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class RSAHelper {

	private static String platformKey;

	public static synchronized void setPlatformKey(String publicKeyBase64) {
		platformKey = publicKeyBase64;
	}

	public static boolean verify(String content, String publicKey, String sign) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		synchronized (RSAHelper.class) {
			publicKey = platformKey != null ? platformKey : publicKey;
		}
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("MD5withRSA");
		signature.initVerify(key);
		signature.update(content.getBytes("UTF-8"));
		try {
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
