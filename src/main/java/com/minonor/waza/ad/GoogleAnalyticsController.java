package com.minonor.waza.ad;

import android.app.Application;
import android.content.Context;

import unnamed.kw;
import unnamed.kx;
import unnamed.kz;
import unnamed.la;

/**
 * Subclass {@link Application} and provide access to Google Analytics
 * instances.
 */
public class GoogleAnalyticsController extends Application {

    // Ketika subclass, maka panggil di AndroidManifest in application statement

    public static final String TAG = GoogleAnalyticsController.class
            .getSimpleName();

    /**
     * Set in onCreate; getInstance returns null until the application object has been created.
     */
    private static GoogleAnalyticsController instance;

    /**
     * A null exception is ignored. Otherwise the current thread's name and the exception are
     * passed on.
     */
    public void trackException(Exception exception) {
        if (exception != null) {
            getGoogleAnalyticsTracker()
                    .a(
                            new kx.b()
                                    .a(new kz(this, null)
                                            .a(Thread.currentThread().getName(),
                                                    exception))
                                    .a(false).a());
        }
    }

    public static synchronized GoogleAnalyticsController getInstance() {
        return instance;
    }

    public void trackScreen(String screenName) {
        la t = getGoogleAnalyticsTracker();

        // Set screen name.
        t.a(screenName);

        // Send a screen view.
        t.c(true);
        t.a(new kx.d().a());

        kw.a((Context) this).i();
    }

    public void trackEvent(String category, String action, String label) {
        la tracker = getGoogleAnalyticsTracker();

        tracker.a(new kx.a().a(category).b(action).c(label).a());
    }

    /**
     * Every call asks AnalyticsTracker for the APP tracker. It is synchronized on this application
     * instance.
     */
    synchronized public la getGoogleAnalyticsTracker() {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();

        return analyticsTracker.getTracker(AnalyticsTracker.Target.APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // AnalyticsTracker must be initialised before its first getInstance call. The APP tracker
        // is requested once here at startup and the result is discarded.
        AnalyticsTracker.initialize2(this);
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        analyticsTracker.getTracker(AnalyticsTracker.Target.APP);
    }

}
