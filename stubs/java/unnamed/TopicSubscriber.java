// Stand-in for the push library's topic subscription: records each subscribed topic in a static
// set (readable by tests) instead of telling a push server.
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class TopicSubscriber {

    public static final Set<String> subscribedTopics = Collections.synchronizedSet(new LinkedHashSet<String>());

    private TopicSubscriber() {
    }

    public static TopicSubscriber getInstance(Context context) {
        return new TopicSubscriber();
    }

    public void subscribe(String token, String topic, Bundle extras) {
        subscribedTopics.add(topic);
    }
}
