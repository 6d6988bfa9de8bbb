/*
 * Renders views that are built straight from their layouts and attributes, on a plain
 * FragmentActivity outside any app screen. Two slide fragments are added with argument bundles:
 * one loads a local PNG by file name from the app's pictures folder, the other a remote image,
 * icon, title and subtitle, and both hide their progress bar once loaded. The clock and calendar
 * views follow the system 12/24 hour setting and drop their settings observer when removed.
 * ProgressView reads its steps and duration attributes into a stepped animation.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonor.waza.ad.util.AppGlobalUtil;
import com.minonor.waza.ad.util.ProgressView;
import com.minonor.waza.ad.view.DigitalCalendarView;
import com.minonor.waza.ad.view.DigitalClockView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A fixed screen size and native graphics make bitmaps encode and decode for real, so the loaded
 * drawables can be checked.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnjoinedViewsTest extends AppTestBase {

    @Test
    public void rendersFromLayoutsAndAttributes() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File dir = AppGlobalUtil.getWazaPicturesDir();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "slide.png"))) {
            // An 8x8 PNG is written first, because the image fragment's image_url names this file
            // in that folder.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle imageArgs = new Bundle();
        imageArgs.putLong("cont_sq", 7);
        imageArgs.putString("image_url", "slide.png");
        Bundle textArgs = new Bundle();
        textArgs.putLong("cont_sq", 1001);
        textArgs.putString("image_url", "http://api.rewardhub.example:8104/images/blue.png");
        textArgs.putString("icon_url", "http://api.rewardhub.example:8104/images/icon-blue.png");
        textArgs.putString("cont_title", "Rainy season");
        textArgs.putString("cont_sub_title", "Heavy rain");
        View image = show(activity, new SlideImageFragment(), imageArgs);
        View textImg = show(activity, new SlideTextImgFragment(), textArgs);

        ImageView slide = (ImageView) image.findViewById(R.id.ivSlideImageImg);
        ImageView icon = (ImageView) textImg.findViewById(R.id.ivSlideTextImageIcon);
        // Both images load after the fragments are shown, so the test waits for both drawables.
        waitFor(() -> slide.getDrawable() != null && icon.getDrawable() != null);
        assertEquals(View.INVISIBLE, image.findViewById(R.id.pSlideImageBarImg).getVisibility());
        assertEquals(View.VISIBLE, slide.getVisibility());
        assertEquals("Rainy season", ((TextView) textImg.findViewById(R.id.tvSlideTextImageTitle)).getText().toString());
        assertEquals("Heavy rain", ((TextView) textImg.findViewById(R.id.tvSlideTextImageSubTitle)).getText().toString());
        assertNotNull(((ImageView) textImg.findViewById(R.id.ivSlideTextImageImg)).getDrawable());
        assertEquals(View.VISIBLE, textImg.findViewById(R.id.llSlideTextImage).getVisibility());
        assertEquals(View.INVISIBLE, textImg.findViewById(R.id.pSlideImageTextBar).getVisibility());

        // A missing icon still shows the content, and a new view of the same fragment starts with the image again.
        textArgs.putLong("cont_sq", 1002);
        textArgs.putString("icon_url", "http://api.rewardhub.example:8104/images/none.png");
        SlideTextImgFragment noIcon = new SlideTextImgFragment();
        show(activity, noIcon, textArgs);
        waitFor(() -> noIcon.getView().findViewById(R.id.llSlideTextImage).getVisibility() == View.VISIBLE);
        // Detaching and then attaching destroys and recreates the fragment's view, which must load
        // its content again.
        activity.getSupportFragmentManager().beginTransaction().detach(noIcon).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(noIcon).commitNow();
        waitFor(() -> noIcon.getView().findViewById(R.id.llSlideTextImage).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) noIcon.getView().findViewById(R.id.ivSlideTextImageImg)).getDrawable());
        assertEquals(View.INVISIBLE, noIcon.getView().findViewById(R.id.pSlideImageTextBar).getVisibility());

        // With the 12 hour setting, the clock text is the h:mm aa pattern in upper case.
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        DigitalClockView clock = new DigitalClockView(activity, Robolectric.buildAttributeSet().build());
        DigitalCalendarView calendar = new DigitalCalendarView(activity, Robolectric.buildAttributeSet().build());
        long before = System.currentTimeMillis();
        root.addView(clock);
        root.addView(calendar);
        assertShowsTime("h:mm aa", before, clock);
        assertShowsTime("MMM d, EEE", before, calendar);
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
        before = System.currentTimeMillis();
        // The switch to 24 hours is checked only after the main looper runs for one second, which
        // lets the clock's pending work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShowsTime("k:mm", before, clock);
        root.removeView(clock);
        root.removeView(calendar);
        // Removing both views must unregister every observer on the system settings URI.
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());

        ProgressView progress = new ProgressView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.steps, "4").addAttribute(R.attr.duration, "2000").build());
        assertEquals(2000, progress.getAnimation().getDuration());
        // With 4 steps, input 0.3 falls in the step from 0.25 to 0.5, so the interpolator returns
        // 0.25.
        assertEquals(0.25f, progress.getAnimation().getInterpolator().getInterpolation(0.3f), 0f);
    }

    private static View show(FragmentActivity activity, Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        // commitNow makes the view exist before getView returns it, and setArguments has to come
        // before the add.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static void assertShowsTime(String format, long before, TextView view) {
        String text = view.getText().toString();
        // Both the time from before the change and the current time are accepted, so a minute
        // passing between them cannot fail the test; the formatted text is upper-cased to match
        // the view.
        assertTrue(text, text.equals(DateFormat.format(format, before).toString().toUpperCase())
                || text.equals(DateFormat.format(format, System.currentTimeMillis()).toString().toUpperCase()));
    }
}
