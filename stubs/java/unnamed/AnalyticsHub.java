// Stand-in for the analytics library's entry point: creates trackers that log their hits.
package unnamed;

import android.content.Context;
import android.util.Log;

public class AnalyticsHub {

    private static AnalyticsHub instance;

    private AnalyticsHub() {
    }

    public static synchronized AnalyticsHub of(Context context) {
        if (instance == null) {
            instance = new AnalyticsHub();
        }
        return instance;
    }

    /** configResId is the app's tracker configuration (an xml resource). */
    public EventTracker createTracker(int configResId) {
        Log.i(la.TAG, "tracker created for config " + configResId);
        return new EventTracker(configResId);
    }
}
