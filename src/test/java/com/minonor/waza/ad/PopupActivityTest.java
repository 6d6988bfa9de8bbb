/*
 * Checks the popup screen that explains an ad before acting on it. The screen reads a string array
 * extra of seq, method code, package, landing URL, title and kind. The helpers build that extra
 * either directly or from a stored content row and open a given screen class with it, and the
 * method-code check takes the screen class as a parameter. The tests cover the label and detail
 * for each method code, the error cases that hide OK, and OK opening the store or landing page
 * while the server rewards the content.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.manager.APIManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import rewardhub.RewardServer;

public class PopupActivityTest extends AppTestBase {

    /** The popup's extra for a stored content, in the order LockActivity builds it. */
    static String[] storedContent(String seq) {
        ContentsDBHandler db = new ContentsDBHandler(RuntimeEnvironment.getApplication()).open();
        Map<String, Object> row = db.getContentBySeq(seq);
        db.close();
        String[] keys = {"cont_sq", "ad_mthd_cd", "app_package", "landing_url", "cont_title", "cont_kind_cd"};
        String[] extra = new String[keys.length];
        // String.valueOf turns a missing column into the text null instead of failing.
        for (int i = 0; i < keys.length; i++) extra[i] = String.valueOf(row.get(keys[i]));
        return extra;
    }

    static Activity open(Class<? extends Activity> screen, String... extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("com.minonor.waza.ad.CPICPA", extra);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** details[i] "" means an empty detail; otherwise the detail starts with it. */
    static void checkMethodCodes(Class<? extends Activity> screen, String... details) {
        // Index i pairs code MTH00(i+1) with labels[i], so MTH001 is NONE and MTH008 is QUIZ;
        // details must have eight entries.
        String[] labels = {"NONE", "CPM", "VIEW", "BUKA APLIKASI", "ACTION", "REGISTER", "SURVEY", "QUIZ"};
        for (int i = 0; i < labels.length; i++) {
            Activity a = open(screen, "1009", "MTH00" + (i + 1), "com.example.app", "http://ad.example", "Ad", "KND002");
            assertEquals("[" + labels[i] + "] Ad", text(a, R.id.tvPopTitle));
            String detail = text(a, R.id.tvPopDetail);
            // The detail is passed as the failure message, so a mismatch shows the actual text.
            assertTrue(detail, details[i].isEmpty() ? detail.isEmpty() : detail.startsWith(details[i]));
            assertEquals(View.VISIBLE, a.findViewById(R.id.btnPopOK).getVisibility());
        }
        // With no extra at all, OK does nothing and the screen stays open.
        Activity empty = open(screen);
        empty.findViewById(R.id.btnPopOK).performClick();
        assertFalse(empty.isFinishing());
        // An empty package for the open-app or action code, or a seq of 0, each gives an error
        // detail and hides OK.
        String[][] errors = {{"1009", "MTH004", ""}, {"1010", "MTH005", ""}, {"0", "MTH004", "com.example.app"}};
        for (String[] e : errors) {
            Activity a = open(screen, e[0], e[1], e[2], "http://ad.example", "Ad", "KND002");
            assertEquals(e[0].equals("0") ? "[Error] Tidak bisa Topup." : "[Error] Tidak ada Package Name.", text(a, R.id.tvPopDetail));
            assertEquals(View.GONE, a.findViewById(R.id.btnPopOK).getVisibility());
            ((ViewGroup) a.findViewById(R.id.btnPopOK).getParent()).getChildAt(0).performClick();
            // Clicking the first child of OK's parent, the other button in that row, must close
            // the screen.
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void titleAndDetailByMethodCodeErrorsAndCancel() {
        checkMethodCodes(PopupActivity.class, "", "", "",
                "Mendapat POIN,\nsetelah [Download] > [Buka Aplikasi]\n\n - Bisa",
                "Mendapat POIN,\nsetelah [Download] > [Install] > [Action]\n - Bisa", "666", "777", "888");
    }

    @Test
    public void okOpensStoreOrLandingAndRewardsTheContent() throws Exception {
        RewardServer.Device device = register();
        long start = device.balance;
        APIManager.fetchContentsByKind(app, 10, 0, 0, "KND002");

        Activity store = open(PopupActivity.class, storedContent("1009"));
        store.findViewById(R.id.btnPopOK).performClick();
        Intent market = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.puzzlegarden", market.getDataString());
        assertTrue(store.isFinishing());
        // Content 1009 pays 300 points, and 1008 below adds 100 more, for start + 400.
        waitFor(() -> device.balance == start + 300);

        Activity landing = open(PopupActivity.class, storedContent("1008"));
        landing.findViewById(R.id.btnPopOK).performClick();
        assertEquals("http://travel.example/deals", shadowOf(landing).getNextStartedActivity().getDataString());
        waitFor(() -> device.balance == start + 400);
    }
}
