/*
 * Tests the alert popup. Its texts, errors and cancel for each method code go through the shared
 * popup checks, and a second test checks that OK opens the content's landing page while the server
 * credits the points.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.minonor.waza.ad.manager.APIManager;

import org.junit.Test;

import rewardhub.RewardServer;

public class AlertActivityTest extends AppTestBase {

    @Test
    public void titleAndDetailByMethodCodeErrorsAndCancel() {
        PopupActivityTest.checkMethodCodes(AlertActivity.class, "", "", "",
                "Mendapat POIN,\nsetelah [Download] > [Install]\n - Bisa",
                "Mendapat POIN,\nsetelah [Download] > [Install] > [Action]\n - Bisa", "666", "777", "888");
    }

    @Test
    public void okClaimsOnServerAndOpensLanding() throws Exception {
        RewardServer.Device device = register();
        long start = device.balance;
        // Stores the KND002 contents locally so that storedContent can load content 1006 for the
        // popup.
        APIManager.fetchContentsByKind(app, 10, 0, 0, "KND002");

        Activity alert = PopupActivityTest.open(AlertActivity.class, PopupActivityTest.storedContent("1006"));
        alert.findViewById(R.id.btnPopOK).performClick();
        Intent landing = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://shop.example/year-end-sale", landing.getDataString());
        assertTrue(alert.isFinishing());
        // The claim runs in the background, so the test polls until the server balance has grown
        // by 50.
        waitFor(() -> device.balance == start + 50);
    }
}
