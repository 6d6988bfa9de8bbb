/*
 * Opens the notice screen for a registered device and checks the two notices the server returns,
 * newest first, each with a title and a formatted date. Tapping a notice must show a dialog with
 * its detail text. Without registration, the screen shows an error toast and finishes.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NoticeActivityTest extends AppTestBase {

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNoticesAndOpensDetail() throws Exception {
        register();
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvListNotice);
        // The notices arrive after setup, so the test waits until the adapter holds both before
        // building the rows.
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Invite friends", text(list.getChildAt(0), R.id.tvNoticeTitle));
        assertEquals("25 Nov 2026", text(list.getChildAt(0), R.id.tvNoticeDate));
        assertEquals("Welcome to WAZA AD", text(list.getChildAt(1), R.id.tvNoticeTitle));
        assertEquals("20 Nov 2026", text(list.getChildAt(1), R.id.tvNoticeDate));

        // Row 1 is the older notice; its detail appears in the dialog's alert text view.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Swipe the lock screen to see ads and news and collect points.",
                text(dialog.getWindow().getDecorView(), R.id.tvAlertDetail));
    }

    @Test
    public void unregisteredDeviceToastsAndCloses() throws Exception {
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // No register() call comes before this, so loading fails and the screen closes itself.
        waitFor(activity::isFinishing);
        assertEquals("Error on Loading Notice", ShadowToast.getTextOfLatestToast());
    }
}
