// Stand-in for the analytics library's exception parser: turns a thread name and an exception
// into the description text of an exception hit.
package unnamed;

import android.content.Context;

import java.util.Collection;

public class kz {

    public kz(Context context, Collection<String> additionalPackages) {
    }

    public String a(String threadName, Throwable throwable) {
        return throwable + " (@" + threadName + ")";
    }
}
