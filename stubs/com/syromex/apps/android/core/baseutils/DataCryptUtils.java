package com.syromex.apps.android.core.baseutils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the outside library's DataCryptUtils (com.syromex.apps.android.core.baseutils),
 * which cannot be had: encrypts a text with AES under a key made from the given key text and returns
 * it Base64-encoded.
 */
public final class DataCryptUtils {

	private DataCryptUtils() {
	}

	public static String encrypt(String cleartext, String key) throws Exception {
		byte[] keyBytes = new byte[16];
		System.arraycopy(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 0, keyBytes, 0, 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		return Base64.encodeToString(cipher.doFinal(cleartext.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
