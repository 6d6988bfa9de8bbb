/*
 * Tests the lock screen for a registered device whose news and ads are already fetched. It covers
 * paging through every view type, dragging the circle to act on an ad or close, refreshing the
 * balance, the news drawer and bottom buttons, and the welcome slide with a one-time tutorial when
 * nothing is stored. Helpers find pages by content number, gather a view tree's texts, and play
 * touches and drawer animation step by step, idling the main looper so posted work runs before
 * each assertion.
 */
package com.minonor.waza.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.manager.CacheManager;
import com.minonor.waza.ad.view.PageSliderAdapter;
import com.minonor.waza.ad.view.PageSliderView;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import rewardhub.RewardServer;

/**
 * Fixes screen size and density so the layout positions the drag helper measures are the same on
 * every run.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreenTest extends AppTestBase {

    /**
     * Both are set by openLock; the controller is kept so a test can pause and resume the same
     * activity.
     */
    private RewardServer.Device device;
    private ActivityController<LockActivity> controller;

    /** A registered device that has fetched its news and ads, as the first run does. */
    private LockActivity openLock() {
        device = register();
        APIManager.fetchContents(app, 50, 0L, 0L);
        APIManager.fetchContentsByKind(app, 10, 0L, 0L, "KND002");
        // Step 100 marks setup as done, so the lock screen skips the first-run chain.
        CacheManager.putPreference(app, "app_init_step", "100");
        controller = Robolectric.buildActivity(LockActivity.class).setup();
        return controller.get();
    }

    private Map<String, Object> content(long seq) {
        // get throws NoSuchElementException when the server has no such content.
        return server.contents().stream().filter(c -> ((Number) c.get("cont_sq")).longValue() == seq).findFirst().get();
    }

    /**
     * Collects the text of every TextView in depth-first order; other leaf views add nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(LockActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    /**
     * Uses the default locale's grouping; in an English locale 2500 becomes 2,500.
     */
    private static String grouped(long n) {
        return NumberFormat.getInstance().format(n);
    }

    private static Fragment showPage(LockActivity lock, int index) {
        PageSliderView pager = (PageSliderView) lock.findViewById(R.id.pagerSliderView);
        // Passing false jumps without the scroll animation, and idling then lets the page and the
        // activity's labels update.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((PageSliderAdapter) pager.getAdapter()).getItem(index);
    }

    private static void showContent(LockActivity lock, long seq) {
        PageSliderView pager = (PageSliderView) lock.findViewById(R.id.pagerSliderView);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Each page keeps its content number in the cont_sq argument, so pages are tried in
            // order until one matches.
            if (showPage(lock, i).getArguments().getLong("cont_sq") == seq) {
                return;
            }
        }
        throw new AssertionError("no page for " + seq);
    }

    /** Plays the drawer's slide frame by frame, as the window's draws would on a phone. */
    private static void slide(DrawerLayout drawer) {
        // Ten 100 ms frames give the drawer one second of animation, and computeScroll advances it
        // as a draw would.
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
    }

    /** Drags the circle onto the target area and releases it there. */
    private static void dragCircleTo(LockActivity lock, int targetId) {
        View circle = lock.findViewById(R.id.rlCircle);
        // dx is the horizontal gap between circle and target, so the move and up events end with
        // the touch point over the target.
        float dx = lock.findViewById(targetId).getX() - circle.getX();
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one down time, 50 ms apart, forming a single drag at a fixed
        // height.
        circle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20 + dx, 20, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20 + dx, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesThroughAdsAndNewsOfAllViewTypes() {
        LockActivity lock = openLock();
        int count = ((PageSliderView) lock.findViewById(R.id.pagerSliderView)).getAdapter().getCount();
        // Every server content gets one page, so the counts match only when all contents are
        // stored.
        assertEquals(server.contents().size(), count);

        Set<Object> seen = new HashSet<>();
        for (int i = 0; i < count; i++) {
            Fragment page = showPage(lock, i);
            Map<String, Object> c = content(page.getArguments().getLong("cont_sq"));
            String viewType = (String) c.get("view_type");
            seen.add(c.get("cont_sq"));
            // The sixth character of the view type names the fragment class; for example, VIEW03
            // gives SlideFragmentViewType3.
            assertEquals("SlideFragmentViewType" + viewType.charAt(5), page.getClass().getSimpleName());
            List<String> shown = texts(page.getView());
            // VIEW05 pages show neither title nor author, and VIEW02 pages have no subtitle.
            if (!viewType.equals("VIEW05")) {
                assertTrue(shown.contains(c.get("cont_title")));
                assertTrue(shown.contains(c.get("cont_by_nm").toString().toUpperCase()));
            }
            if (!viewType.equals("VIEW02") && !viewType.equals("VIEW05")) {
                assertTrue(shown.contains(c.get("cont_sub_title")));
            }
            // The amount label and the arrows belong to the activity and follow the current page:
            // no left arrow on the first page, no right arrow on the last.
            assertEquals(grouped(((Number) c.get("cont_amt")).longValue()), text(lock, R.id.tvDownloadCash));
            assertEquals(i > 0, lock.findViewById(R.id.ivleftIcon).getVisibility() == View.VISIBLE);
            assertEquals(i < count - 1, lock.findViewById(R.id.ivrightIcon).getVisibility() == View.VISIBLE);
        }
        // Distinct content numbers show that no content appeared twice.
        assertEquals(count, seen.size());
    }

    @Test
    public void circleDragLeftRunsAdActionAndRightCloses() throws Exception {
        LockActivity lock = openLock();
        long balance = device.balance;

        // Content 1008 has a landing URL. The drag opens it, then the server records a reward and
        // a view, and the balance label rises by 100.
        showContent(lock, 1008);
        dragCircleTo(lock, R.id.rlDownload);
        Intent landing = nextStarted();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(content(1008).get("landing_url"), landing.getDataString());
        waitFor(() -> device.rewarded.contains(1008L) && device.views.contains(1008L)
                && text(lock, R.id.tvLockMyCash).equals(grouped(balance + 100)));

        // Content 1009 carries a package and a store link, so the drag opens PopupActivity with
        // them in a string array, and the lock screen stays open.
        showContent(lock, 1009);
        dragCircleTo(lock, R.id.rlDownload);
        Intent popup = nextStarted();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertArrayEquals(new String[] {"1009", "MTH004", "com.example.puzzlegarden",
                "market://details?id=com.example.puzzlegarden", "Puzzle Garden", "KND002"},
                popup.getStringArrayExtra("com.minonor.waza.ad.CPICPA"));
        assertFalse(lock.isFinishing());

        dragCircleTo(lock, R.id.rlLock);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void balanceTapsAndDrawer() throws Exception {
        LockActivity lock = openLock();
        device.balance = 2500;
        // Tapping the balance or the refresh icon reloads it from the server, where the test has
        // just changed it.
        lock.findViewById(R.id.tvLockMyCash).performClick();
        waitFor(() -> text(lock, R.id.tvLockMyCash).equals(grouped(2500)));
        device.balance = 3700;
        lock.findViewById(R.id.refresh_point2).performClick();
        waitFor(() -> text(lock, R.id.tvLockMyCash).equals(grouped(3700)));

        DrawerLayout drawer = (DrawerLayout) lock.findViewById(R.id.dlLockActivity);
        ArrayList<View> navButton = new ArrayList<>();
        // The drawer toggle has no id, so it is found by its content description.
        lock.findViewById(R.id.app_bar).findViewsWithText(navButton, lock.getString(R.string.lock_navi_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        navButton.get(0).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ListView news = (ListView) lock.findViewById(R.id.lstLockNews);
        assertTrue(news.isShown());
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < news.getAdapter().getCount(); i++) {
            titles.addAll(texts(news.getAdapter().getView(i, null, news)));
        }
        // Titles over 30 characters are cut to 30 and end in three dots; a title of exactly 30
        // stays whole.
        assertEquals(new HashSet<>(Arrays.asList("Rainy season starts early this...", "City opens three new bus lines",
                "Local team wins the league fin...", "Five quick recipes for busy we...",
                "Phone prices drop before the h...")), titles);
        drawer.closeDrawer(GravityCompat.START);
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // After closing, the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        // Items are maps whose cont_sq is a Long. Clicking the first opens its landing page, and
        // the server logs a reward and a view.
        long seq = (Long) ((HashMap<?, ?>) news.getAdapter().getItem(0)).get("cont_sq");
        news.performItemClick(news.getAdapter().getView(0, null, news), 0, 0);
        assertEquals(content(seq).get("landing_url"), nextStarted().getDataString());
        waitFor(() -> device.rewarded.contains(seq) && device.views.contains(seq));

        // A news row inserted straight into the database shows first after pause and resume, so
        // resuming reloads the list.
        ContentValues late = new ContentValues();
        String[][] columns = {{"cont_sq", "1100"}, {"cont_kind_cd", "KND001"}, {"cont_title", "Late news"},
                {"cont_sub_title", "Just in"}, {"cont_by_nm", "Desk"}, {"view_type", "VIEW01"}};
        for (String[] c : columns) late.put(c[0], c[1]);
        ContentsDBHandler db = new ContentsDBHandler(app).open();
        db.insert(late);
        db.close();
        controller.pause().resume();
        assertEquals("Late news", texts(news.getAdapter().getView(0, null, news)).get(0));

        // The bottom buttons start, in order, home, shop, settings and ads.
        int[] buttons = {R.id.txtBtnHOME, R.id.txtBtnSHOP, R.id.txtBtnSETTING, R.id.txtBtnAd1};
        Class<?>[] screens = {MainActivity.class, MenuShopActivity.class, SettingsActivity.class, MenuADActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            lock.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void emptyStoreShowsWelcomeSlideAndTutorialOnce() {
        CacheManager.putPreference(app, "app_init_step", "100");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // With nothing stored, the slider holds one welcome page and shows neither arrow.
        assertEquals(1, ((PageSliderView) lock.findViewById(R.id.pagerSliderView)).getAdapter().getCount());
        assertTrue(texts(showPage(lock, 0).getView()).contains("WELCOME TO WAZA!"));
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.ivleftIcon).getVisibility());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.ivrightIcon).getVisibility());

        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        tutorial.findViewById(R.id.tutorial_close).performClick();
        assertFalse(tutorial.isShowing());
        // A second lock screen shows no new tutorial, so the count of shown dialogs stays at 1.
        Robolectric.buildActivity(LockActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
