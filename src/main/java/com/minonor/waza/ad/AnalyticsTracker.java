/*
 * Holds the one process-wide analytics holder. initialize must run exactly once, before any
 * getInstance call; a second initialize throws IllegalStateException, and so does getInstance
 * before initialize.
 */
package com.minonor.waza.ad;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Process-wide holder that creates one Tracker per Target on first request and reuses it
 * afterwards.
 */
public class AnalyticsTracker {

	public static enum Target {
		APP,
	}

    private static AnalyticsTracker instance = null;

    private final Context appContext;
    private final Map<Target, Tracker> trackers = new HashMap<>();

    public static synchronized void initialize(Context context) {
        if (instance != null)
            throw new IllegalStateException("Extra call to initialize analytics trackers");

        instance = new AnalyticsTracker(context);
    }

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null)
            throw new IllegalStateException("Call initialize() before getInstance()");

        return instance;
    }

    private AnalyticsTracker(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized, so two threads asking for the same target at the same moment still end up with
     * a single stored tracker.
     */
    public synchronized Tracker getTracker(Target target) {
        if (!trackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.google_analytics_tracker);
                    break;
                default:
                    // Unreachable while APP is the only target. It throws if a target is added
                    // without a matching case.
                    throw new IllegalArgumentException("Unhandled analytics target "+target);
            }
            trackers.put(target, tracker);
        }

        return trackers.get(target);
    }

}
