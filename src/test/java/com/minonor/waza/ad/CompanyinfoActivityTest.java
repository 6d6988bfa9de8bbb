/*
 * Tests the company info screen. The web button opens the site in a viewer and finishes the
 * screen, and the email button wraps a mailto SENDTO intent in a chooser.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CompanyinfoActivityTest extends AppTestBase {

    @Test
    public void webAndEmailButtonsStartTheirIntents() {
        Activity web = Robolectric.buildActivity(CompanyinfoActivity.class).setup().get();
        web.findViewById(R.id.btn_companyinfo_web).performClick();
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.sample-vendor.example", view.getDataString());
        assertTrue(web.isFinishing());

        // A fresh activity is built because the first one finished after its click.
        Activity mail = Robolectric.buildActivity(CompanyinfoActivity.class).setup().get();
        mail.findViewById(R.id.btn_companyinfo_email).performClick();
        Intent chooser = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real intent in EXTRA_INTENT.
        Intent sendTo = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        // Uri.decode undoes any escaping in the mailto data before the address is compared.
        assertEquals("mailto:contact@sample-vendor.example", Uri.decode(sendTo.getDataString()));
    }
}
