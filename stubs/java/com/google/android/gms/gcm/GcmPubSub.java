// Stand-in for the push library's topic subscription (play-services-gcm, not served): records each
// subscribed topic in a static set (readable by tests) instead of telling a push server.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GcmPubSub {

    public static final Set<String> subscribedTopics = Collections.synchronizedSet(new LinkedHashSet<String>());

    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String token, String topic, Bundle extras) {
        // Any topic is accepted here; the real call rejects names not under /topics/.
        subscribedTopics.add(topic);
    }
}
