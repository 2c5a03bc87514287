/*
 * Computes a raw HMAC-SHA1 over a text with a key, both turned into US-ASCII bytes, and returns
 * the 20-byte MAC with no encoding.
 */
package com.unicom.wowagarpass.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMAC_SHA1 {
	private static final String MAC_NAME = "HmacSHA1";
	private static final String ENCODING = "US-ASCII";
	public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey)
			throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeyException {
		Mac mac = Mac.getInstance(MAC_NAME);
		// Characters outside US-ASCII become replacement bytes, so such keys or texts change the
		// MAC.
		SecretKeySpec secret = new SecretKeySpec(encryptKey.getBytes(ENCODING),
				MAC_NAME);
		mac.init(secret);
		return mac.doFinal(encryptText.getBytes(ENCODING));
	}
}
