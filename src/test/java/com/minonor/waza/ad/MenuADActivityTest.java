/*
 * Checks the ad list screen. Ads of kind KND002 are fetched into local storage and the list is
 * built; each row shows a method label, a title, points and a downloaded icon. Tapping a VIEW ad
 * opens its landing page and rewards it once, and tapping an open-app ad starts PopupActivity with
 * the content extra. A list built afterwards hides the button only for the rewarded ad.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minonor.waza.ad.manager.APIManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import rewardhub.RewardServer;

public class MenuADActivityTest extends AppTestBase {

    private View row(MenuADActivity activity, int pos) {
        ListView list = (ListView) activity.findViewById(R.id.lstMenuAd);
        // The shadow list has no child views until populateItems builds them, so getChildAt would
        // return null without this call.
        shadowOf(list).populateItems();
        return list.getChildAt(pos);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsAdsAndRewardsViewAction() throws Exception {
        RewardServer.Device device = register();
        APIManager.fetchContentsByKind(app, 30, 0, 0, "KND002");
        MenuADActivity activity = Robolectric.buildActivity(MenuADActivity.class).setup().get();

        // rows newest first: 1010 MTH005, 1009 MTH004, 1008 MTH003, 1007 MTH002, 1006 MTH001
        View view = row(activity, 2);
        // Row 2 is content 1008, method MTH003, worth 100 points.
        assertEquals("[VIEW] Travel deals", text(view, R.id.tvMnuAdTitle));
        assertEquals("P 100", text(view, R.id.tvMnuAdPoint));
        assertEquals("[BUKA APLIKASI] Puzzle Garden", text(row(activity, 1), R.id.tvMnuAdTitle));
        File icon = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "waza/icon_list_1008.png");
        waitFor(icon::exists);
        assertNotNull(((ImageView) view.findViewById(R.id.imgMnuAd)).getDrawable());

        view.findViewById(R.id.btnMnuAd).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://travel.example/deals", browser.getDataString());
        waitFor(() -> device.rewarded.contains(1008L) && device.views.contains(1008L));
        // The registered device starts at 1000, so the 100 points give 1100.
        assertEquals(1100, device.balance);
        drainTasks();
        // After drainTasks, the view of 1008 is still recorded exactly once, so the tap sent no
        // duplicate view.
        assertEquals(1, device.views.stream().filter(seq -> seq == 1008L).count());

        row(activity, 1).findViewById(R.id.btnMnuAd).performClick();
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        String[] extra = popup.getStringArrayExtra("com.minonor.waza.ad.CPICPA");
        assertEquals("1009", extra[0]);
        assertEquals("MTH004", extra[1]);
        assertEquals("com.example.puzzlegarden", extra[2]);
        waitFor(() -> device.views.contains(1009L));

        MenuADActivity again = Robolectric.buildActivity(MenuADActivity.class).setup().get();
        // Content 1008 was rewarded, so its button is gone; 1009 only had a view recorded, so its
        // button stays.
        assertEquals(View.GONE, row(again, 2).findViewById(R.id.btnMnuAd).getVisibility());
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.btnMnuAd).getVisibility());

        drainTasks();
        // The icon file is deleted before the inherited reuse check, so that check runs without
        // the downloaded copy on disk.
        icon.delete();
        assertReusedRowKeepsIcon((ListView) again.findViewById(R.id.lstMenuAd), 2, 0, R.id.imgMnuAd);
    }
}
