/*
 * Shared base for the Robolectric tests. It starts one local reward server per JVM, sends the
 * app's HTTP traffic there through proxy properties, and gives each test a fresh device id.
 * Subclasses call register for a server-side device, then use waitFor and drainTasks so background
 * work and main-looper callbacks finish before they assert.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.manager.CacheManager;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rewardhub.RewardServer;

/**
 * Runs the app from its manifest against the reward-server stand-in, which it reaches through the
 * JVM's proxy settings, as a phone would reach the real one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static, so it is started once on port 0, meaning any free port, and reused by every test.
     */
    protected static RewardServer server;
    protected Context app;

    @Before
    public void startDevice() throws Exception {
        if (server == null) {
            server = RewardServer.start(0);
        }
        // These standard JVM properties cover http URLs, so the app's requests reach the local
        // server on its chosen port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
        // A random ANDROID_ID per test gives each test its own device identity on the shared
        // server.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    /**
     * Robolectric makes a new Application for every test; the tracker holder is process-wide, and
     * so is the AsyncTask queue, whose work left running would reach the next test.
     */
    @After
    public void resetAnalytics() throws Exception {
        drainTasks();
        // Nulls the static instance field by reflection so no tracker is carried over to the next
        // test's Application.
        java.lang.reflect.Field instance = AnalyticsTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Registers this device and syncs its profile, as init steps 0 and 1 do. */
    protected RewardServer.Device register() {
        APIManager.registerDevice(app, "", "", "", "", "", "");
        APIManager.syncProfile(app);
        return server.device(CacheManager.getPreference(app, "device_no", ""));
    }

    /** Lets background tasks run and the main looper deliver their results until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds, idling the main looper each round so posted
        // results arrive. The final idle flushes work posted in the round that met the condition.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers pending main-looper work, then waits until the AsyncTasks queued so far have run and reported back. */
    protected void drainTasks() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this marker runs only
        // after every task queued before it.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
    }

    /** Reuses the row of a content whose icon is still downloading for one whose icon is stored: it keeps the stored icon. */
    protected void assertReusedRowKeepsIcon(ListView list, int waiting, int stored, int iconId) throws InterruptedException {
        // Binds the waiting row first so an icon load is pending for it, then rebinds the same
        // view to the stored content. Once the tasks drain, the late load must not have replaced
        // the drawable.
        View reused = list.getAdapter().getView(waiting, null, list);
        list.getAdapter().getView(stored, reused, list);
        Drawable shown = ((ImageView) reused.findViewById(iconId)).getDrawable();
        assertNotNull(shown);
        drainTasks();
        assertSame(shown, ((ImageView) reused.findViewById(iconId)).getDrawable());
    }
}
