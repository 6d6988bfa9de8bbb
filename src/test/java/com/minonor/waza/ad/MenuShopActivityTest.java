/*
 * Checks the two paths of the shop screen. Without the shop package installed, its download button
 * opens the store page for that package. With the package installed and a launcher activity
 * registered, the go-to-shop button starts that activity.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

public class MenuShopActivityTest extends AppTestBase {

    private static final String SHOP = "com.minonor.waza.shop";

    @Test
    public void withoutShopOpensStore() {
        MenuShopActivity activity = Robolectric.buildActivity(MenuShopActivity.class).setup().get();
        activity.findViewById(R.id.shop_button_download).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + SHOP, store.getDataString());
    }

    @Test
    public void withShopLaunchesIt() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = SHOP;
        // The package, its main activity and a MAIN plus LAUNCHER filter are all registered, so
        // the package manager can resolve a launch intent for the shop.
        pm.installPackage(info);
        ComponentName main = new ComponentName(SHOP, SHOP + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        MenuShopActivity activity = Robolectric.buildActivity(MenuShopActivity.class).setup().get();
        activity.findViewById(R.id.btnGotoShop).performClick();
        // The started intent is read from the application's shadow and must name the registered
        // main component.
        assertEquals(main, shadowOf((android.app.Application) app).getNextStartedActivity().getComponent());
    }
}
