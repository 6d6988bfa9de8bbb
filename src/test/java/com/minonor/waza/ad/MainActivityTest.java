package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void opensWithMenuAndBalance() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("0", ((TextView) activity.findViewById(R.id.tvMainMyCash)).getText().toString());
        String[] labels = {"AD", "NEWS", "SHOP", "INVITE"};
        int[] ids = {R.id.tvMenu1, R.id.tvMenu2, R.id.tvMenu3, R.id.tvMenu4};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
        }
    }
}
