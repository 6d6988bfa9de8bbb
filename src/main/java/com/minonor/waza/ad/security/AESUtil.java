/*
 * Encrypts and decrypts strings with AES in CFB8 mode without padding and carries the ciphertext
 * as lowercase hex. encrypt turns cipher bytes into hex with toHex, and decrypt reverses that with
 * fromHex before deciphering. The two round-trip only with the same key and iv strings. Key and iv
 * bytes come from getBytes on the platform charset, so the key must encode to 16, 24 or 32 bytes
 * and the iv to exactly 16, or init throws.
 */
package com.minonor.waza.ad.security;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

	public static String TAB = "\t";

	public static String encrypt(String plain, String key, String iv)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());

		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);

		// CFB8 works one byte at a time, so the ciphertext has as many bytes as the encoded plain
		// text; a 5-byte input yields 10 hex digits.
		byte[] encrypted = cipher.doFinal(plain.getBytes());
		return toHex(encrypted);

	}

	public static String toHex(byte[] b) {

		if (b == null)
			return null;

		String ret = "";
		for (int i = 0, len = b.length; i < len; i++) {
			// Values below 0x10 get a leading zero so every byte takes exactly two digits, e.g.
			// 0x0a becomes "0a" rather than "a".
			if ((b[i] & 0xff) < 0x10)
				ret += "0" + Integer.toHexString(b[i] & 0xff);
			else
				ret += Integer.toHexString(b[i] & 0xff);
		}
		return ret;
	}

	private static byte[] fromHex(String hex) {
		String charset = "0123456789abcdef";
		// Two hex digits make one byte; with an odd length the last digit is ignored.
		byte[] ret = new byte[hex.length() / 2];
		int offset = 0;
		for (int i = 0, len = ret.length; i < len; i++) {
			int n = (charset.indexOf(hex.charAt(offset++)) & 0x0f) << 4;
			ret[i] = (byte) (n + (charset.indexOf(hex.charAt(offset++)) & 0x0f));
		}
		return ret;
	}

	public static String decrypt(String encrypted, String key, String iv)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());

		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);

		byte[] decryptedBytes = cipher.doFinal(fromHex(encrypted));
		String decryptedString = new String(decryptedBytes);
		return decryptedString;
	}


}
