// Stand-in for the analytics library's dispatcher: a(Context) gives the one instance, i() sends
// pending hits; hits are only logged here, so it just logs the dispatch.
package unnamed;

import android.content.Context;
import android.util.Log;

public class kw {

    private static kw instance;

    private kw() {
    }

    public static synchronized kw a(Context context) {
        if (instance == null) {
            instance = new kw();
        }
        return instance;
    }

    public void i() {
        Log.i(la.TAG, "dispatch");
    }
}
