// Stand-in for the analytics library's entry point (play-services-analytics, not served): creates
// trackers that log their hits; dispatchLocalHits sends pending hits, so here it just logs.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId is the app's tracker configuration (an xml resource). */
    public Tracker newTracker(int configResId) {
        Log.i(Tracker.TAG, "tracker created for config " + configResId);
        // The resource is never read here; the real call loads the tracker's settings from it.
        return new Tracker();
    }

    public void dispatchLocalHits() {
        Log.i(Tracker.TAG, "dispatch");
    }
}
