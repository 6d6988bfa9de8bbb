/*
 * Holds request fields in one untyped map that Crypto.buildEncryptedBody serializes to JSON; the
 * put overloads box ints, longs, strings and booleans into that same map.
 */
package com.minonor.waza.ad.model;

import java.util.HashMap;

public class Parameters {

    private HashMap parameters = new HashMap();

    public String get(String key) {
        // A missing key throws NullPointerException, because the stored value is converted with
        // toString.
        return parameters.get(key).toString();
    }

    public void put(String key, int value) {
        parameters.put(key, value);
    }

    public void put(String key, long value) {
        parameters.put(key, value);
    }

    public void put(String key, String value) {
        parameters.put(key, value);
    }

    public void put(String key, boolean value) {
        parameters.put(key, value);
    }

    public HashMap getParameters() {
        return parameters;
    }

    public void setParameters(HashMap parameters) {
        this.parameters = parameters;
    }
}
