/*
 * Builds RSA keys from decimal modulus and exponent strings and runs RSA with PKCS#1 v1.5 padding,
 * carrying ciphertext as Base64 text. encrypt and decrypt are inverses when given a matching
 * public and private key from toPublicKey and toPrivateKey. encrypt reads the plain text with
 * getBytes.
 */
package com.minonor.waza.ad.security;

import com.minonor.waza.ad.GoogleAnalyticsController;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.util.encoders.Base64;

public class RSAUtil {

	/**
	 * The text is decoded from Base64 before deciphering; the result is read with the
	 * platform charset. A wrong key normally throws BadPaddingException.
	 */
	public static String decrypt(String encData, PrivateKey key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] proc = Base64.decode(encData.getBytes());
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		String result = new String(cipher.doFinal(proc));
		return result;
	}

	public static String encrypt(String raw, PublicKey key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] proc = raw.getBytes();
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 padding limits the input to the modulus size in bytes minus 11; a 1024-bit key
		// accepts at most 117 bytes, enough for the 32-character string Crypto sends.
		String result = new String(Base64.encode(cipher.doFinal(proc)));
		return result;
	}

	public static PublicKey toPublicKey(String m, String e) {
		// new BigInteger parses base-10 text and throws NumberFormatException otherwise; the
		// catches below do not cover that exception.
		BigInteger modulus = new BigInteger(m);
		BigInteger exponent = new BigInteger(e);
		PublicKey key = null;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			key = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
		} catch (InvalidKeySpecException e1) {
			GoogleAnalyticsController.getInstance().trackException(e1);
		} catch (NoSuchAlgorithmException e1) {
			GoogleAnalyticsController.getInstance().trackException(e1);
		}
		// On an invalid spec or a missing algorithm the error is reported and null is returned, so
		// callers must expect a null key.
		return key;
	}

	public static PrivateKey toPrivateKey(String m, String e) {
		// Same parsing and null-on-failure rule as toPublicKey, with e used as the private
		// exponent of RSAPrivateKeySpec.
		BigInteger modulus = new BigInteger(m);
		BigInteger exponent = new BigInteger(e);
		PrivateKey key = null;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			key = keyFactory.generatePrivate(new RSAPrivateKeySpec(modulus, exponent));
		} catch (InvalidKeySpecException e1) {
			GoogleAnalyticsController.getInstance().trackException(e1);
		} catch (NoSuchAlgorithmException e1) {
			GoogleAnalyticsController.getInstance().trackException(e1);
		}
		return key;
	}

}
