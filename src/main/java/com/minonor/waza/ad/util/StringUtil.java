/*
 * Builds random lower-case alphanumeric strings from one shared SecureRandom; auth codes are 32
 * such characters.
 */
package com.minonor.waza.ad.util;

import java.security.SecureRandom;

public class StringUtil {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * Lower-case letters and digits only, so each character is one byte.
	 */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each pick is uniform over the 36 characters, and a length of zero returns an empty
			// string.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	public static String getNewAuthCode() {
		return randomString(32);
	}

}
