// Stand-in for the analytics library's tracker: keeps the screen name and a flag the app sets,
// and logs every hit it is given instead of sending it.
package unnamed;

import android.util.Log;

import java.util.Map;

public class la {

    static final String TAG = "Analytics";

    private String screenName;
    private boolean flag;

    /** Sets the screen name sent with later hits. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** A flag the app turns on before a screen view; kept and logged with the hits. */
    public void c(boolean flag) {
        this.flag = flag;
    }

    /** Sends one hit built by a kx builder: here it is logged. */
    public void a(Map<String, String> hit) {
        Log.i(TAG, "hit screen=" + screenName + " flag=" + flag + " " + hit);
    }
}
