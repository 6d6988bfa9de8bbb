/*
 * On connectivity-change broadcasts, re-reads the network state through NetworkManager and saves
 * it as text under the "network_state" preference through CacheManager. Broadcasts with any other
 * action are ignored.
 */
package com.minonor.waza.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.minonor.waza.ad.manager.CacheManager;
import com.minonor.waza.ad.manager.NetworkManager;

public class NetworkReceiver extends BroadcastReceiver {
    // ----------------------------------------------------------
    // OVERRIDDEN METHODS
    // ----------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent) {
        CacheManager cm = new CacheManager(context);
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkManager nm = new NetworkManager();
            nm.updateState(context);
            // String.valueOf stores whatever getState returns as text, so readers of
            // "network_state" must parse it back.
            CacheManager.putPreference(context, "network_state", String.valueOf(nm.getState()));
        }
    }
}
