/*
 * Tests the app's background side: lock-screen starts on screen-on and boot, ad points redeemed on
 * package install and first launch, the periodic alarms that refresh contents and delete old
 * pictures, and the stored connectivity state. Helpers start the service, deliver broadcasts, hand
 * package intents straight to the manifest receivers, and read the next started activity.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.manager.CacheManager;
import com.minonor.waza.ad.manager.NetworkManager;
import com.minonor.waza.ad.util.AppGlobalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import rewardhub.RewardServer;

public class BackgroundTest extends AppTestBase {

    private static final long HOUR = 60 * 60 * 1000L;

    private void startService() {
        // Calls onCreate and then onStartCommand with start id 1, the order the platform uses.
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a package broadcast to the receivers the manifest declares for it (Robolectric drops their data filters). */
    private void sendPackage(String action, String pkg) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        // Each matching receiver is built with its no-argument constructor and called
        // synchronously, so its effect shows right after.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    private String nextStarted() {
        Intent next = shadowOf((Application) app).getNextStartedActivity();
        // Null when no activity was started; each call consumes one intent from the queue.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void screenOnAndBootShowLockScreenWhileLockModeIsOn() {
        startService();
        send(Intent.ACTION_SCREEN_ON);
        // No app_lock_mode value is stored yet, and screen-on still starts LockActivity.
        assertEquals(LockActivity.class.getName(), nextStarted());
        CacheManager.putPreference(app, "app_lock_mode", "false");
        send(Intent.ACTION_SCREEN_ON);
        send(Intent.ACTION_BOOT_COMPLETED);
        // With the mode off, neither screen-on nor boot started an activity.
        assertNull(nextStarted());
        CacheManager.putPreference(app, "app_lock_mode", "true");
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(LockActivity.class.getName(), nextStarted());
        assertNull(nextStarted());
    }

    @Test
    public void installOfStoredAdPackageRedeemsItsPoints() throws Exception {
        RewardServer.Device device = register();
        // Stores the KND002 contents so the installed packages can be matched to ads.
        APIManager.fetchContentsByKind(app, 10, 0L, 0L, "KND002");
        long start = device.balance;
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.example.unknown");
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.example.fitsteps");
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.example.puzzlegarden");
        // The unknown package earns nothing, while the two ad packages together add 300 on
        // install.
        waitFor(() -> server.device(device.deviceNo).balance == start + 300);
        sendPackage(Intent.ACTION_PACKAGE_FIRST_LAUNCH, "com.example.fitsteps");
        // The first launch of fitsteps adds another 200, and in the end the server holds rewards
        // for 1009 and 1010 only.
        waitFor(() -> server.device(device.deviceNo).balance == start + 500);
        assertEquals(Arrays.asList(1009L, 1010L), new ArrayList<>(device.rewarded));
    }

    @Test
    public void serviceAlarmsRefreshNewerContentsAndDropOldPictures() throws Exception {
        register();
        ContentsDBHandler db = new ContentsDBHandler(app).open();
        for (Map<String, Object> content : server.contents()) {
            // Pre-stores contents 1003 and 1008 with a few columns, so the refresh starts from a
            // store that is not empty.
            if ((int) content.get("cont_sq") == 1003 || (int) content.get("cont_sq") == 1008) {
                ContentValues row = new ContentValues();
                for (String column : new String[] {"cont_sq", "cont_title", "cont_kind_cd", "reg_ts"}) {
                    row.put(column, content.get(column).toString());
                }
                row.put("device_use_yn", "Y");
                db.insert(row);
            }
        }
        File dir = AppGlobalUtil.getWazaPicturesDir();
        dir.mkdirs();
        File old = new File(dir, "old.png");
        File fresh = new File(dir, "fresh.png");
        assertTrue(old.createNewFile() && fresh.createNewFile());
        // Backdates old.png by 11 days; the cleanup alarm is expected to delete it and keep
        // fresh.png.
        old.setLastModified(System.currentTimeMillis() - 11 * 24 * HOUR);

        startService();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Map<String, Long> intervals = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Records each alarm's repeat interval by receiver name, then fires the alarm at once
            // instead of waiting.
            intervals.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName(), alarm.interval);
            alarms.fireAlarm(alarm);
        }
        // News refreshes every 3 hours, ads every 6, and picture cleanup every 24.
        assertEquals(Map.of(".GetNewsDataReceiver", 3 * HOUR, ".GetADDataReceiver", 6 * HOUR, ".ImageManagerReceiver", 24 * HOUR), intervals);
        // The fired receivers queue their fetches as tasks, which must finish before the database
        // is read.
        drainTasks();
        // Three news and three ad rows result, including 1005 and 1010, which were not pre-stored.
        assertEquals(3, db.getTotalNewsCount());
        assertNotNull(db.getContentBySeq("1005"));
        assertEquals(3, db.getTotalAdCount());
        assertNotNull(db.getContentBySeq("1010"));
        db.close();
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void connectivityChangeStoresStateAndTypesAreNamed() {
        startService();
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        // Robolectric's default active network is connected, so "true" is stored. With no active
        // network, "false" is stored and the type falls back to OTHER.
        assertEquals("true", CacheManager.getPreference(app, "network_state", ""));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals("false", CacheManager.getPreference(app, "network_state", ""));
        assertEquals("OTHER", NetworkManager.getNetworkType(app));
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET};
        String[] names = {"WIFI", "MOBILE DATA", "OTHER"};
        for (int i = 0; i < types.length; i++) {
            // Ethernet is neither Wi-Fi nor mobile, so it maps to OTHER, the same as a missing
            // network.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(names[i], NetworkManager.getNetworkType(app));
        }
    }
}
