/*
 * Tests the first-run setup chain that each entry screen triggers. The launcher runs it to step
 * 100, with PIN, balance and stored contents matching the server. The lock screen refreshes the
 * balance on reaching 100, and the splash screen stops at step 2 after registering and reporting
 * device info.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.manager.CacheManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import rewardhub.RewardServer;

public class FirstRunTest extends AppTestBase {

    private String pref(String key) {
        return CacheManager.getPreference(app, key, "");
    }

    private RewardServer.Device serverDevice() {
        return server.device(pref("device_no"));
    }

    @Test
    public void launcherRunsSetupChainTo100() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup runs in background tasks, so the test polls until the step reads 100 and the
        // launcher has finished.
        waitFor(() -> "100".equals(pref("app_init_step")) && main.isFinishing());

        RewardServer.Device device = serverDevice();
        // The stored PIN has eight characters and equals the one the server issued.
        assertEquals(8, pref("device_pin").length());
        assertEquals(device.pin, pref("device_pin"));
        assertEquals(String.valueOf(device.balance), pref("balance"));
        ContentsDBHandler db = new ContentsDBHandler(app).open();
        assertFalse(db.getNewsList(50).isEmpty());
        assertFalse(db.getAdList(50).isEmpty());
        db.close();
    }

    @Test
    public void lockScreenFirstRunRefreshesBalanceAt100() throws Exception {
        Robolectric.buildActivity(LockActivity.class).setup();
        waitFor(() -> Integer.parseInt(CacheManager.getPreference(app, "app_init_step", "0")) >= 2);
        // Changed once step 2 is reached, so the balance read at step 100 must show this new
        // value.
        serverDevice().balance = 4321;
        waitFor(() -> "100".equals(pref("app_init_step")));
        assertEquals("4321", pref("balance"));
    }

    @Test
    public void splashRegistersAndReportsDeviceInfo() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> {
            // Advances the looper clock 100 ms each round so delayed messages come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });

        assertEquals("2", pref("app_init_step"));
        assertEquals(serverDevice().pin, pref("device_pin"));
        assertTrue(server.stored("device_info_register").stream()
                .anyMatch(p -> pref("device_no").equals(String.valueOf(p.get("device_no")))));
    }
}
