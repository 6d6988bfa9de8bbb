/*
 * Drives the main screen against the reward server held by AppTestBase. Each test registers a
 * device, may prime the balance or stored contents through APIManager, then launches the screen
 * and checks what it shows and what it starts. The shared launch helper sets a preference and
 * empties the queue of started activities, so the intents checked later come only from the test's
 * own taps. The tests cover the formatted balance, tapping news, the version popup, PIN sharing
 * and the report sent from a rooted device.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.manager.CacheManager;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import rewardhub.RewardServer;

public class MainScreenTest extends AppTestBase {

    private MainActivity launch() {
        CacheManager.putPreference(app, "app_init_step", "100");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop body is empty: each call removes one queued intent, so the loop ends with the
        // queue empty.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        return activity;
    }

    @Test
    public void showsBalanceAndNewsAndRedeemsTappedNews() throws Exception {
        RewardServer.Device device = register();
        device.balance = 1234567;
        APIManager.refreshBalance(app);
        APIManager.fetchContents(app, 2, 0L, 0L);
        MainActivity activity = launch();

        // The raw balance 1234567 is shown with thousands separators.
        assertEquals("1,234,567", ((TextView) activity.findViewById(R.id.tvMainMyCash)).getText().toString());
        ListView news = (ListView) activity.findViewById(R.id.lstMainNews);
        assertEquals(2, news.getAdapter().getCount());
        String[] titles = new String[2];
        for (int i = 0; i < 2; i++) {
            titles[i] = ((TextView) news.getAdapter().getView(i, null, news).findViewById(R.id.tvMainNewsTitle)).getText().toString();
        }
        // The titles are compared as sets because this test does not fix the order of the two
        // rows.
        assertEquals(new HashSet<>(Arrays.asList("  Phone prices drop before the holidays", "  Five quick recipes for busy weeks")),
                new HashSet<>(Arrays.asList(titles)));

        // Picks whichever row holds the recipes item, content 1004, so the click below works in
        // either order.
        int row = titles[0].contains("recipes") ? 0 : 1;
        news.performItemClick(null, row, row);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/food/quick-recipes", browser.getDataString());
        // Reading the recipes item adds 15 points on the server: 1234567 + 15 = 1234582.
        waitFor(() -> server.device(device.deviceNo).balance == 1234567 + 15);
        drainTasks();
        assertEquals(Arrays.asList(1004L), device.views);
        ContentsDBHandler db = new ContentsDBHandler(app).open();
        // After the tap, the stored row for 1004 is flagged N, while the untouched 1005 keeps Y.
        assertEquals("N", db.getContentBySeq("1004").get("device_use_yn"));
        assertEquals("Y", db.getContentBySeq("1005").get("device_use_yn"));
        db.close();

        news.performItemClick(null, row, row);
        drainTasks();
        // A second tap on the same row must show this toast text.
        assertEquals("Pointnya hanya dapat 1 kali\n(Konten ini sudah dibaca.)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updatePopupOnlyForOtherServerVersion() throws Exception {
        register();
        MainActivity same = launch();
        drainTasks();
        assertNull(shadowOf(same.getApplication()).getLatestPopupWindow());
        // A server version that differs from the one used above makes the next launch show the
        // update popup.
        server.setVersion("1", "1");
        try {
            MainActivity activity = launch();
            waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(R.id.btnUpdateConfirm).performClick();
            assertEquals("market://details?id=com.minonor.waza.ad", shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            // The version is restored in finally, so later tests see the earlier server version
            // even if an assertion fails.
            server.setVersion("1", "0");
        }
    }

    @Test
    public void inviteButtonAndNoticeShareThePin() {
        RewardServer.Device device = register();
        MainActivity activity = launch();
        // Both the invite button and the bottom notice must produce a chooser whose text starts
        // with the device PIN line.
        for (int id : new int[] {R.id.ivMainBtnINVITE, R.id.mainBottomNotice}) {
            activity.findViewById(id).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("PIN : " + device.pin + "\n"));
        }
    }

    @Test
    public void rootedDeviceIsReportedAndScreenStillLoads() throws Exception {
        // The build tags test-keys make the device look rooted to the app.
        ShadowBuild.setTags("test-keys");
        RewardServer.Device device = register();
        MainActivity activity = launch();
        waitFor(() -> server.stored("error_sendor").stream().anyMatch(p -> device.deviceNo.equals(String.valueOf(p.get("device_no")))
                && "Rooting".equals(p.get("errorMessage")) && "MainActivity".equals(p.get("className"))));
        assertFalse(activity.isFinishing());
        // The screen keeps running and shows the registered device's starting balance of 1000.
        assertEquals("1,000", ((TextView) activity.findViewById(R.id.tvMainMyCash)).getText().toString());
    }
}
