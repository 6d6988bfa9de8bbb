// Stand-in for the push library's token source (play-services-iid, not served): the token is made
// on the device (a random UUID) and kept in SharedPreferences, so the same device keeps the same
// token.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("push_token", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * All three arguments are ignored, so every sender and scope share one token.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
