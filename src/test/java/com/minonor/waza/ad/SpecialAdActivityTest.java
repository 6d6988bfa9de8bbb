/*
 * Checks that offerwall rewards reported through IgawCommon.reportReward are claimed with the
 * reward server once per transaction id. The first report posts a notification and updates the
 * cached balance. A repeat of the same id, sent along with two new ones, then adds only the new
 * amounts.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.igaworks.IgawCommon;
import com.minonor.waza.ad.manager.CacheManager;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import rewardhub.RewardServer;

public class SpecialAdActivityTest extends AppTestBase {

    @Test
    public void offerwallRewardIsClaimedOncePerTransaction() throws Exception {
        RewardServer.Device device = register();
        long start = device.balance;
        Activity screen = Robolectric.buildActivity(SpecialAdActivity.class).setup().get();
        screen.findViewById(R.id.btn_special_ad_1).performClick();
        // The offerwall opening is seen only as a log line under that tag.
        assertTrue(ShadowLog.getLogsForTag("IgawAdpopcorn").stream().anyMatch(l -> l.msg.equals("openOfferWall")));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String rtid = UUID.randomUUID().toString();
        IgawCommon.reportReward("camp-1", "Puzzle", rtid, 250);
        // The claim and its notification happen after reportReward returns, so the test waits for
        // the first notification.
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Sudah Topup P. 250", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(String.valueOf(start + 250), CacheManager.getPreference(app, "balance", ""));

        // Reported together, each is claimed with its own values; the claims finish here, so no
        // notification of theirs reaches a later test.
        IgawCommon.reportReward("camp-1", "Puzzle", rtid, 250);
        IgawCommon.reportReward("camp-2", "Quiz", UUID.randomUUID().toString(), 40);
        IgawCommon.reportReward("camp-3", "Maze", UUID.randomUUID().toString(), 10);
        drainTasks();
        // 250 + 40 + 10 = 300, so the repeated transaction id added nothing.
        assertEquals(start + 300, device.balance);
        assertEquals("Silahkan mencoba lagi beberapa saat lagi\n", ShadowToast.getTextOfLatestToast());
    }
}
