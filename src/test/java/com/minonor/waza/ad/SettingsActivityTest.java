/*
 * Checks the settings list. It has six rows: the PIN shows in row 3, and row 1 holds a lock switch
 * that writes the app_lock_mode preference, while rows 0, 2, 4 and 5 open their screens. A second
 * test shows that the recommender row starts nothing once the server reports one registration.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.minonor.waza.ad.manager.CacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import rewardhub.RewardServer;

public class SettingsActivityTest extends AppTestBase {

    private Intent tap(SettingsActivity activity, int pos) {
        ListView list = (ListView) activity.findViewById(R.id.lvListSetting);
        // The row must stay enabled, so a null result means the click was handled without starting
        // a screen.
        assertTrue(list.getAdapter().isEnabled(pos));
        list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsShowSettingsAndOpenScreens() {
        RewardServer.Device device = register();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvListSetting);
        shadowOf(list).populateItems();
        assertEquals(6, list.getChildCount());
        assertEquals(device.pin, ((TextView) list.getChildAt(3).findViewById(R.id.tvValueSetting)).getText().toString());
        Switch lock = list.getChildAt(1).findViewById(R.id.swValue);
        assertTrue(lock.isChecked());
        lock.performClick();
        assertEquals("false", CacheManager.getPreference(app, "app_lock_mode", ""));
        // Rebinding row 1 into its existing view must keep the switch off and leave the preference
        // unchanged.
        list.getAdapter().getView(1, list.getChildAt(1), list);
        assertFalse(lock.isChecked());
        assertEquals("false", CacheManager.getPreference(app, "app_lock_mode", ""));

        assertEquals(NoticeActivity.class.getName(), tap(activity, 0).getComponent().getClassName());
        assertEquals(RecommenderActivity.class.getName(), tap(activity, 2).getComponent().getClassName());
        assertEquals(Bank2Activity.class.getName(), tap(activity, 4).getComponent().getClassName());
        assertEquals(CompanyinfoActivity.class.getName(), tap(activity, 5).getComponent().getClassName());
    }

    @Test
    public void recommenderClosedOnceRegistered() throws Exception {
        register().registrations = 1;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The registration count arrives after setup, so the rows are built only once it is 1.
        waitFor(() -> activity.recommenderCount == 1);
        shadowOf((ListView) activity.findViewById(R.id.lvListSetting)).populateItems();
        // Row 2 is the recommender row; with one registration it starts no screen.
        assertNull(tap(activity, 2));
    }
}
