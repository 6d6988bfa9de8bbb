// Stand-in for the analytics library's exception parser: turns a thread name and an exception
// into the description text of an exception hit.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    /**
     * Both arguments are ignored here; the real parser uses the packages.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable throwable) {
        return throwable + " (@" + threadName + ")";
    }
}
