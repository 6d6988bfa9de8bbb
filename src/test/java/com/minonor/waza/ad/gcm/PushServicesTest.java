/*
 * Drives the push registration service, the token-refresh listener and the message listener
 * through Robolectric. Token uploads are read back from RewardServer's stored insertGcm calls,
 * filtered by device_no, so each test checks what actually reached the server. The registration
 * test runs the service once before register() and again after it, then triggers a refresh and
 * expects one more upload.
 */
package com.minonor.waza.ad.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.minonor.waza.ad.AppTestBase;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

import rewardhub.RewardServer;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

public class PushServicesTest extends AppTestBase {

    private List<Object> tokensOf(RewardServer.Device device) {
        return server.stored("insertGcm").stream().filter(p -> device.deviceNo.equals(String.valueOf(p.get("device_no"))))
                .map(p -> p.get("gcm_no")).collect(Collectors.toList());
    }

    /**
     * Building the service does not run it, so onHandleIntent is called directly and the work runs
     * on the test thread.
     */
    private void handle(Intent intent) {
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void tokenReachesServerAndTopicAndRefreshSendsItAgain() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        handle(new Intent(app, RegistrationIntentService.class));
        // The default here is true, so the service itself must have stored false while no device
        // was registered.
        assertFalse(prefs.getBoolean("sentTokenToServer", true));
        RewardServer.Device device = register();
        // Clears any topic the unregistered run added, so the next check sees only this run's
        // subscription.
        GcmPubSub.subscribedTopics.clear();
        handle(new Intent(app, RegistrationIntentService.class));
        assertTrue(prefs.getBoolean("sentTokenToServer", false));
        // InstanceID keeps its token in SharedPreferences, so this call returns the same token the
        // service sent.
        String token = InstanceID.getInstance(app).getToken(null, "GCM", null);
        // The test waits instead of asserting at once, because the upload may finish after
        // onHandleIntent returns.
        waitFor(() -> tokensOf(device).size() == 1);
        assertEquals(token, tokensOf(device).get(0));
        assertTrue(GcmPubSub.subscribedTopics.contains("/topics/global"));

        Robolectric.buildService(InstanceIDListener.class).create().startCommand(0, 1);
        Intent again = shadowOf((Application) app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), again.getComponent().getClassName());
        handle(again);
        // The refresh sends the same stored token again, so the device now has 2 insertGcm
        // entries.
        waitFor(() -> tokensOf(device).size() == 2);
    }

    @Test
    public void messageShowsNotification() {
        Intent push = new Intent().putExtra("from", "/topics/global").putExtra("message", "Promo hari ini");
        Robolectric.buildService(GcmListener.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Promo hari ini", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
