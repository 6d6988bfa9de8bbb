/*
 * When the instance ID token is refreshed, it restarts RegistrationIntentService so a new token is
 * fetched, sent to the server and subscribed to topics again.
 */
package com.minonor.waza.ad.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class InstanceIDListener extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Token refreshed. It will be registered on server again
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
