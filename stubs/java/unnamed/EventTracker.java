// Stand-in for the analytics library's tracker as AnalyticsHub creates it; it stands where the
// app expects la, so it is one (hits are logged, see la).
package unnamed;

public class EventTracker extends la {

    final int configResId;

    EventTracker(int configResId) {
        this.configResId = configResId;
    }
}
