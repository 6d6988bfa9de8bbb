// Stand-in for the analytics library's tracker: keeps the screen name and the advertising-id
// flag the app sets, and logs every hit it is given instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    static final String TAG = "Analytics";

    private String screenName;
    private boolean advertisingIdCollection;

    /** Sets the screen name sent with later hits. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        // The flag only appears in the log line; no advertising id is read.
        this.advertisingIdCollection = enabled;
    }

    /** Sends one hit built by a HitBuilders builder: here it is logged. */
    public void send(Map<String, String> hit) {
        Log.i(TAG, "hit screen=" + screenName + " advertisingId=" + advertisingIdCollection + " " + hit);
    }
}
