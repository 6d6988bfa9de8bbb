/*
 * Starts the main screen under Robolectric and checks its balance text and four menu labels. It
 * then counts the receivers held by LocalBroadcastManager before and after the screen's lifecycle
 * steps, to show that one receiver is added while the screen is resumed and removed again on
 * pause. A second screen is then set up and a registration broadcast is sent synchronously, so the
 * test fails if delivery throws.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    @Test
    public void opensWithMenuAndBalance() throws Exception {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // mReceivers is a private field, so it is read by reflection; if the field is renamed,
        // this line throws NoSuchFieldException.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        int before = ((Map<?, ?>) receivers.get(broadcasts)).size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertEquals("0", ((TextView) activity.findViewById(R.id.tvMainMyCash)).getText().toString());
        String[] labels = {"AD", "NEWS", "SHOP", "INVITE"};
        int[] ids = {R.id.tvMenu1, R.id.tvMenu2, R.id.tvMenu3, R.id.tvMenu4};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
        }

        // The first run's push receiver is registered while the screen is resumed; a later run has none.
        assertEquals(before + 1, ((Map<?, ?>) receivers.get(broadcasts)).size());
        controller.pause().resume().pause();
        assertEquals(before, ((Map<?, ?>) receivers.get(broadcasts)).size());
        Robolectric.buildActivity(MainActivity.class).setup();
        broadcasts.sendBroadcastSync(new Intent("registrationComplete"));
    }
}
