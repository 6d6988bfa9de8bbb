/*
 * Checks APIManager's network calls in three states: no registered device, a server that answers
 * 500, and repeated recommender and reward requests against RewardServer. failingServer counts
 * every request it receives, so a test can prove that no request, or exactly one, went out. The
 * first two tests stop their server in finally so the port is released even when an assertion
 * fails.
 */
package com.minonor.waza.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.minonor.waza.ad.AppTestBase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import rewardhub.RewardServer;

public class APIManagerTest extends AppTestBase {

    /**
     * JUnit makes a new instance for each test, so the count starts at 0 in every test.
     */
    private final AtomicInteger hits = new AtomicInteger();

    /** Points the app at a server that answers every call with 500 and a body a 200 would carry. */
    private HttpServer failingServer() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            hits.incrementAndGet();
            byte[] body = "{\"result_cd\":\"0000\",\"result_msg\":\"OK\",\"data\":\"777\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // Requests go through the proxy port, so setting it here sends them to this server instead
        // of RewardServer.
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        return http;
    }

    @Test
    public void unregisteredDeviceSendsNoRequest() throws Exception {
        HttpServer http = failingServer();
        try {
            // No device is registered, so every call must return its failure value (null, false or
            // -1) without sending a request, and hits must stay 0.
            APIManager.refreshBalance(app);
            APIManager.syncProfile(app);
            assertNull(APIManager.fetchContents(app, 30, 0, 0));
            assertNull(APIManager.fetchContentsByKind(app, 30, 0, 0, "KND002"));
            assertNull(APIManager.fetchNotifications(app, 30, 0));
            assertFalse(APIManager.checkAppUpdate(app));
            assertFalse(APIManager.registerRecommender(app, "AB12CD34"));
            assertFalse(APIManager.redeemContentPoint(app, "1009", "STU099", "KND002"));
            assertFalse(APIManager.updateContentStatus(app, "1009", "STU001", "KND002"));
            assertEquals(-1, APIManager.checkPinStatus(app, "AB12CD34"));
            assertFalse(APIManager.claimReward(app, "agent", "c", "t", "tx", 10, "k"));
            assertFalse(APIManager.sendErrorReport(app, "tag", "msg"));
            assertFalse(APIManager.updateGcmToken(app, "token"));
            assertFalse(APIManager.reportDeviceInfo(app));
            assertFalse(APIManager.requestWithdrawal(app, "", "", "", "", 0, true));
            assertEquals(0, hits.get());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void non200AnswerChangesNothing() throws Exception {
        // register() runs before failingServer, so registration still reaches RewardServer.
        register();
        HttpServer http = failingServer();
        try {
            APIManager.refreshBalance(app);
            // Exactly one hit means the refresh is sent once and is not retried after the 500.
            assertEquals(1, hits.get());
            // The cached balance must keep its registered value; a refresh that used the 500 body
            // would have changed it.
            assertEquals("1000", CacheManager.getPreference(app, "balance", ""));
            assertFalse(APIManager.requestWithdrawal(app, "Budi", "0123456789", "BCA", "0812345", 1000, false));
            assertFalse(APIManager.updateGcmToken(app, "token"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void repeatedRecommenderAndRewardAreRefused() throws Exception {
        String friendPin = register().pin;
        // The new ANDROID_ID lets the second register() yield a separate device with its own PIN.
        // RewardServer's auth_device creates a new device for each new device_uuid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        RewardServer.Device device = register();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // RewardServer grants the PIN bonus only while the device's registrations is 0. The second
        // call is therefore refused, and the balance stays at 1500.
        assertTrue(APIManager.registerRecommender(app, friendPin));
        assertFalse(APIManager.registerRecommender(app, friendPin));
        assertEquals("[Error] Device ini sudah terdaftar",
                shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1500, device.balance);

        // The reward adds content 1009's amount once, taking the expected balance from 1500 to
        // 1800, so that amount is 300.
        assertTrue(APIManager.redeemContentPoint(app, "1009", "STU099", "KND002"));
        assertEquals("1800", CacheManager.getPreference(app, "balance", ""));
        // RewardServer's rewarded set answers the repeat with VAILD_FAIL, and neither the server
        // balance nor the cached balance may change.
        assertFalse(APIManager.redeemContentPoint(app, "1009", "STU099", "KND002"));
        // The toast is read only after the main looper has run its queued tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pointnya hanya dapat 1 kali\n(Konten ini sudah dibaca.)", ShadowToast.getTextOfLatestToast());
        assertEquals(1800, device.balance);
        assertEquals("1800", CacheManager.getPreference(app, "balance", ""));
    }
}
