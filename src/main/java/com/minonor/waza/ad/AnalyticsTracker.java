package com.minonor.waza.ad;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsHub;
import unnamed.EventTracker;

/**
 * Process-wide holder that creates one EventTracker per Target on first request and reuses it
 * afterwards.
 */
public class AnalyticsTracker {

	public static enum Target {
		APP,
	}

    private static AnalyticsTracker instance = null;

    private final Context appContext;
    private final Map<Target, EventTracker> trackers = new HashMap<>();

    /**
     * Must be called exactly once before getInstance(). A second call throws.
     */
    public static synchronized void initialize2(Context context) {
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
        // Keeps the application context so the singleton never holds on to an activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls for a target create only one tracker.
     */
    public synchronized EventTracker getTracker(Target target) {
        if (!trackers.containsKey(target)) {
            EventTracker tracker;
            switch (target) {
                case APP:
                    tracker = AnalyticsHub.of(appContext).createTracker(R.xml.google_analytics_tracker);
                    break;
                default:
                    // Reached only if a Target constant is added without a matching case.
                    throw new IllegalArgumentException("Unhandled analytics target "+target);
            }
            trackers.put(target, tracker);
        }

        return trackers.get(target);
    }

}
