/*
 * Round-trips Crypto's RSA plus AES envelope in both directions with a fresh 1024-bit key pair. It
 * mirrors how RewardServer opens requests and seals replies. It also checks that a reply sealed
 * for one key pair cannot be opened with another.
 */
package com.minonor.waza.ad.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.minonor.waza.ad.AppTestBase;
import com.minonor.waza.ad.model.Parameters;

import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class EnvelopeTest extends AppTestBase {

    private static String[] serverKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        java.security.KeyPair pair = generator.generateKeyPair();
        // The key parts are decimal strings, the same form as the public_mod and public_exp that
        // RewardServer's handshake sends.
        return new String[] {((RSAPublicKey) pair.getPublic()).getModulus().toString(),
                ((RSAPublicKey) pair.getPublic()).getPublicExponent().toString(),
                ((RSAPrivateKey) pair.getPrivate()).getPrivateExponent().toString()};
    }

    @Test
    public void roundTripsBothWaysAndRefusesAWrongKey() throws Exception {
        String[] k = serverKey();
        String n = k[0], e = k[1], d = k[2];
        Parameters params = new Parameters();
        params.put("device_pin", "AB12CD34");
        params.put("limit", 30);

        // request: client encrypts with (n, e); the server opens it with its private (n, d)
        HashMap<String, String> body = Crypto.buildEncryptedBody(params, n, e);
        JSONObject sent = new JSONObject(Crypto.decryptPayload(body.get("key"), body.get("data"), n, d));
        assertEquals("AB12CD34", sent.getString("device_pin"));
        assertEquals(30, sent.getInt("limit"));

        // reply: the server encrypts with (n, d); the client opens it with (n, e)
        String aes = "0123456789ABCDEFghijklmnopqrstuv";
        // toPublicKey(n, d) turns the private exponent into a public key, as RewardServer's
        // rsaEncrypt does.
        String key = RSAUtil.encrypt(aes, RSAUtil.toPublicKey(n, d));
        String data = AESUtil.encrypt("{\"balance\":\"1500\"}", aes.substring(0, 16), aes.substring(16));
        assertEquals("{\"balance\":\"1500\"}", Crypto.decryptPayload(key, data, n, e));

        String[] other = serverKey();
        // A wrong key pair is expected to give null, not an exception.
        assertNull(Crypto.decryptPayload(key, data, other[0], other[1]));
    }
}
