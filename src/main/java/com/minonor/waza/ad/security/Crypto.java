/*
 * Wraps AESUtil and RSAUtil in a hybrid scheme: RSA seals a random AES key and iv, and AES seals
 * the payload. Any failure is reported to GoogleAnalyticsController and swallowed, so callers get
 * null or an empty map instead of an exception.
 */
package com.minonor.waza.ad.security;

import com.minonor.waza.ad.GoogleAnalyticsController;
import com.minonor.waza.ad.model.Parameters;
import com.minonor.waza.ad.util.StringUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.PublicKey;
import java.util.HashMap;

public class Crypto {

	public static String decryptPayload(String key, String data, String m, String e) {
		String result = null;
		try {
			String decryptionKey = RSAUtil.decrypt(key, RSAUtil.toPrivateKey(m, e));
			// The RSA-decrypted text must hold at least 32 characters: the first 16 are the AES
			// key and the next 16 the iv, the layout buildEncryptedBody writes.
			result = AESUtil.decrypt(data, decryptionKey.substring(0, 16), decryptionKey.substring(16, 32));
		} catch (Exception e1) {
			GoogleAnalyticsController.getInstance().trackException(e1);
		}
		return result;
	}

	public static HashMap<String, String> buildEncryptedBody(Parameters params, String m, String e) {
		HashMap<String, String> entity = new HashMap<String, String>();
		try {
			String raw = new ObjectMapper().writeValueAsString(params.getParameters());
			String aesKey = StringUtil.randomString(16).toUpperCase();
			String aesIv = StringUtil.randomString(16).toUpperCase();
			String encData = AESUtil.encrypt(raw, aesKey, aesIv);
			PublicKey rsaKey = RSAUtil.toPublicKey(m, e);
			// The key entry holds the RSA-sealed 32-character key-plus-iv string. Both entries are
			// added only after every throwing step succeeds; otherwise the map stays empty.
			entity.put("key", RSAUtil.encrypt(aesKey + aesIv, rsaKey));
			entity.put("data", encData);
		} catch (Exception e1) {
			GoogleAnalyticsController.getInstance().trackException(e1);
		}
		return entity;
	}

}
