/*
 * Checks entry of a friend's PIN on the recommender screen. Two devices are registered, the second
 * after ANDROID_ID is changed, and the second device enters three kinds of PIN: malformed, its own
 * and the friend's. Each submit waits for a new dialog and returns its title, while the
 * notifications and the balance show the server's answer.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.minonor.waza.ad.manager.CacheManager;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import rewardhub.RewardServer;

public class RecommenderActivityTest extends AppTestBase {

    private RecommenderActivity activity;

    private String submit(String pin) throws Exception {
        // The latest dialog is kept so that the wait below ends only when a different dialog
        // appears.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) activity.findViewById(R.id.editRecommenderPin)).setText(pin);
        activity.findViewById(R.id.btnRecommender).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertTitle)).getText().toString();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String lastNotification() {
        return notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void registersFriendPinOnly() throws Exception {
        String friendPin = register().pin;
        // A new ANDROID_ID makes the next register() produce a second device with its own PIN.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        RewardServer.Device device = register();
        activity = Robolectric.buildActivity(RecommenderActivity.class).setup().get();

        assertEquals("Opps!", submit("ABCDE"));
        // The short input gets its own dialog title but posts no notification.
        assertTrue(notifications().isEmpty());

        assertEquals("Error!", submit(device.pin));
        assertEquals("[Error] Tidak bisa daftar PIN sendiri", lastNotification());
        assertEquals("Error!", submit("!!!!!!!!"));
        assertTrue(lastNotification().startsWith("[Error] Masukkan kode yang benar"));
        // Both rejected PINs leave the starting balance of 1000.
        assertEquals(1000, device.balance);

        assertEquals("Berhasil", submit(friendPin));
        // A valid friend PIN adds 500 points: 1000 + 500 = 1500, which is also cached in the
        // balance preference.
        assertEquals(1500, device.balance);
        assertEquals(1, device.registrations);
        assertEquals("1500", CacheManager.getPreference(app, "balance", ""));
        assertTrue(lastNotification().endsWith("Saldo Anda P 1500"));
    }
}
