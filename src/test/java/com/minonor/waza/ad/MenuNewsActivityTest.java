/*
 * Checks the news list screen against stored KND001 contents. Each row shows a date with an
 * optional writer, a category-tagged title, a subtitle and an icon that is downloaded to the
 * pictures folder. Tapping a row opens the article in a browser, and the server then rewards
 * content 1004 and records its view.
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

public class MenuNewsActivityTest extends AppTestBase {

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNewsAndRewardsTap() throws Exception {
        RewardServer.Device device = register();
        APIManager.fetchContentsByKind(app, 30, 0, 0, "KND001");
        MenuNewsActivity activity = Robolectric.buildActivity(MenuNewsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lstMenuNews);
        shadowOf(list).populateItems();

        // rows newest first: 1005 (no writer), 1004, ...
        assertEquals("07 Dec 2026 | By Agus Wijaya", text(list.getChildAt(1), R.id.tvMenuNewsByName));
        // Content 1005 has no writer, so its line holds only the date, without the separator.
        assertEquals("08 Dec 2026", text(list.getChildAt(0), R.id.tvMenuNewsByName));
        View row = list.getChildAt(1);
        // The title is prefixed with its category in brackets.
        assertEquals("[Food] Five quick recipes for busy weeks", text(row, R.id.tvMenuNewsTitle));
        assertEquals("Meals ready in under twenty minutes", text(row, R.id.tvMenuNewsSubTitle));
        File icon = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "waza/icon_list_1004.png");
        waitFor(icon::exists);
        assertNotNull(((ImageView) row.findViewById(R.id.imgMnuNews)).getDrawable());

        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/food/quick-recipes", browser.getDataString());
        waitFor(() -> device.rewarded.contains(1004L) && device.views.contains(1004L));
        // The starting balance of 1000 plus 15 points for the news item gives 1015.
        assertEquals(1015, device.balance);
        drainTasks();
        // The icon is deleted before the inherited check, so the reused row cannot rely on the
        // file still being on disk.
        icon.delete();
        assertReusedRowKeepsIcon(list, 1, 2, R.id.imgMnuNews);
    }
}
