/*
 * Acts as the app's Application object: onCreate stores the instance in a static field and
 * initializes AnalyticsTracker. The tracking methods then send exception, screen-view and event
 * hits through the APP tracker. Each method looks the tracker up again through
 * getGoogleAnalyticsTracker instead of caching it. getInstance returns null until onCreate has
 * run, so callers such as the drawer fragment rely on Android creating the Application before
 * their components.
 */
package com.minonor.waza.ad;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

/**
 * Subclass {@link Application} and provide access to Google Analytics
 * instances.
 */
public class GoogleAnalyticsController extends Application {

    // Ketika subclass, maka panggil di AndroidManifest in application statement

    public static final String TAG = GoogleAnalyticsController.class
            .getSimpleName();

    private static GoogleAnalyticsController instance;

    /**
     * A null exception sends nothing; otherwise the description is built from the current thread's
     * name and the exception, and the hit is marked non-fatal.
     */
    public void trackException(Exception exception) {
        if (exception != null) {
            getGoogleAnalyticsTracker()
                    .send(
                            new HitBuilders.ExceptionBuilder()
                                    .setDescription(new StandardExceptionParser(this, null)
                                            .getDescription(Thread.currentThread().getName(),
                                                    exception))
                                    .setFatal(false).build());
        }
    }

    public static synchronized GoogleAnalyticsController getInstance() {
        return instance;
    }

    public void trackScreen(String screenName) {
        Tracker t = getGoogleAnalyticsTracker();

        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
        t.enableAdvertisingIdCollection(true);
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // Pushes queued hits out right away instead of waiting for the periodic dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    public void trackEvent(String category, String action, String label) {
        Tracker tracker = getGoogleAnalyticsTracker();

        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    synchronized public Tracker getGoogleAnalyticsTracker() {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();

        return analyticsTracker.getTracker(AnalyticsTracker.Target.APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // initialize must run before getInstance; the following getTracker call creates the APP
        // tracker up front and discards the result.
        AnalyticsTracker.initialize(this);
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        analyticsTracker.getTracker(AnalyticsTracker.Target.APP);
    }

}
