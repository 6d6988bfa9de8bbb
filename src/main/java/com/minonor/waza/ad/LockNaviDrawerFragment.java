/*
 * Builds the lock-screen navigation drawer: menu buttons that start the home, shop, settings and
 * ad screens, plus a list of news rows read through ContentsDBHandler.getNewsList(20). Tapping a
 * news row that has a landing URL does three things through background tasks: it sends a view
 * status, opens the URL in a browser and redeems a point for the row. The host activity must
 * implement LockNaviDrawerCallbacks and call setupDrawer after onCreate, because that method
 * relies on the activity's view and on navDrawerShown. navDrawerShown is loaded from the
 * app_navi_drawer preference. onResume re-queries the list and replaces the adapter set in
 * onCreateView.
 */
package com.minonor.waza.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.manager.CacheManager;
import com.minonor.waza.ad.util.AppGlobalUtil;
import com.minonor.waza.ad.view.LockNewsAdapter;

import java.util.HashMap;
import java.util.List;

import android.support.v7.app.ActionBarDrawerToggle;

public class LockNaviDrawerFragment extends Fragment {

    /**
     * Set from the host activity in onAttach and cleared in onDetach.
     */
    private LockNaviDrawerCallbacks callbacks;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * True once the drawer has been opened and that fact saved to the app_navi_drawer preference;
     * setupDrawer then starts the drawer locked closed.
     */
    private boolean navDrawerShown;
    /**
     * Set when the fragment is recreated from saved state, which stops setupDrawer from opening
     * the drawer automatically again.
     */
    private boolean restored;
    private View drawerView;

    Context context;
    Activity activity;

    TextView homeButton;
    TextView shopButton;
    TextView settingButton;
    TextView huntingPointText;
    TextView ad1Button;
    TextView ad2Button;

    ContentsDBHandler dbHandler;
    int defaultPosition = 1;
    /**
     * Sequence of the last tapped news row; the item click listener sets it and openLanding reads
     * it.
     */
    long contSeq;

    private Typeface typeface = null;

    /**
     * An empty landingUrl does nothing. Otherwise a view status is sent, the browser opens, and
     * status STU099 is reported for cont_sq.
     */
    private void openLanding(String landingUrl, long cont_sq, String deviceUseYn){
        if (!landingUrl.isEmpty()) {
            // ContentViewTask is given the contSeq field, which the item click listener sets just
            // before calling here.
            new ContentViewTask().execute(Long.toString(contSeq));
            Intent webIntent = AppGlobalUtil.createBrowserIntent(this.activity, landingUrl);
            startActivity(webIntent);

            new ContentReportTask(cont_sq, "STU099", "KND001").execute();
        }
    }

    /**
     * viewContainer must be the id of the drawer view in the activity's layout, and the fragment
     * must already be attached.
     */
    public void setupDrawer(int viewContainer, DrawerLayout drawer, Toolbar toolbar) {
        drawerView = getActivity().findViewById(viewContainer);
        drawerLayout = drawer;

        // LOCK_MODE_LOCKED_CLOSED blocks swipe opening, but openDrawer calls still work, which is
        // how the toolbar button opens the drawer.
        if (!navDrawerShown) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else{
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawer, toolbar,
                R.string.lock_navi_drawer_open, R.string.lock_navi_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Every close re-locks the drawer, so later openings come only from the toolbar
                // button.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!navDrawerShown){
                    navDrawerShown = true;
                    // Stored as the string "true"; onCreate parses it back with
                    // Boolean.parseBoolean.
                    CacheManager.putPreference(getActivity().getApplicationContext(), "app_navi_drawer", "true");
                }
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                getActivity().invalidateOptionsMenu();
            }
        };
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(drawerView);
            }
        });

        // Opens automatically only on a fresh start when the drawer hasn't been marked shown; a
        // rotation or other recreation doesn't reopen it.
        if (!navDrawerShown && !restored) {
            drawerLayout.openDrawer(drawerView);
        }

        // syncState is posted so the toggle's indicator is synced after the drawer layout has
        // applied its current state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // If the cast fails, the exception is reported to analytics before a
            // ClassCastException with a clearer message is thrown.
            callbacks = (LockNaviDrawerCallbacks) activity;
        } catch (ClassCastException e){
            GoogleAnalyticsController.getInstance().trackException(e);
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }

        context = getActivity().getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no stored value the default "true" applies, so navDrawerShown starts true.
        navDrawerShown = Boolean.parseBoolean(CacheManager.getPreference(getActivity().getApplicationContext(), "app_navi_drawer", "true"));
        if (savedInstanceState != null) {
            restored = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mLockNavi = inflater.inflate(R.layout.fragment_lock_navi_drawer, container, false);

        // The handler is opened for this method only and closed once the news list has been read.
        dbHandler = new ContentsDBHandler(this.activity.getApplicationContext());
        dbHandler.open();

        homeButton = (TextView)mLockNavi.findViewById(R.id.txtBtnHOME);
        shopButton = (TextView)mLockNavi.findViewById(R.id.txtBtnSHOP);
        settingButton = (TextView)mLockNavi.findViewById(R.id.txtBtnSETTING);
        huntingPointText = (TextView)mLockNavi.findViewById(R.id.txtHuntingPoint);
        ad1Button = (TextView)mLockNavi.findViewById(R.id.txtBtnAd1);
        ad2Button = (TextView)mLockNavi.findViewById(R.id.txtBtnAd2);

        // The font is loaded from assets once per fragment instance and reused on later view
        // creation.
        if (typeface == null){
            typeface = Typeface.createFromAsset(this.context.getAssets(), "RobotoCondensed-Light.ttf");
        }

        homeButton.setTypeface(typeface);
        shopButton.setTypeface(typeface);
        settingButton.setTypeface(typeface);
        huntingPointText.setTypeface(typeface);
        ad1Button.setTypeface(typeface);
        ad2Button.setTypeface(typeface);

        ad1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the home, shop and settings buttons, this one leaves the host activity
                // running.
                Intent adActivity = new Intent(context, MenuADActivity.class);
                startActivity(adActivity);
            }
        });

        ad2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows only a toast; no screen opens.
                Toast.makeText(context, "Ooops! Tunggu sbntar ya.\nMinggu ini dibuka ya." ,Toast.LENGTH_LONG).show();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeActivity = new Intent(context, MainActivity.class);
                startActivity(homeActivity);
                getActivity().finish();
            }
        });

        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the separate shop package is installed, the shop opens through
                // AppGlobalUtil; otherwise the in-app MenuShopActivity starts and the host
                // finishes.
                if (AppGlobalUtil.isPackageInstalled(context, "com.minonor.waza.shop")){
                    AppGlobalUtil utils = new AppGlobalUtil();
                    utils.openWazaShop(context);
                } else {
                    Intent shopActivity = new Intent(context, MenuShopActivity.class);
                    startActivity(shopActivity);
                    getActivity().finish();
                }
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingActivity = new Intent(context, SettingsActivity.class);
                startActivity(settingActivity);
                getActivity().finish();
            }
        });

        // Each element is a HashMap row; the click listener reads its landing_url, device_use_yn
        // and cont_sq keys.
        final List newsItems = dbHandler.getNewsList(20);
        LockNewsAdapter adapter = new LockNewsAdapter(activity.getApplicationContext(), newsItems);

        ListView newsListView = (ListView) mLockNavi.findViewById(R.id.lstLockNews);
        newsListView.setAdapter(adapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> itemValue = (HashMap<String, Object>) parent.getItemAtPosition(position);
                String url = (String)itemValue.get("landing_url");
                String deviceUseYn = (String)itemValue.get("device_use_yn");
                // cont_sq must be stored as a Long, since the cast unboxes it.
                long cont_sq = (Long)itemValue.get("cont_sq");

                contSeq = cont_sq;

                openLanding(url, cont_sq, deviceUseYn);
            }
        });

        dbHandler.close();

        return mLockNavi;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here makes rows added to the database while the fragment was paused show up;
        // on first display the list is therefore read twice.
        dbHandler = new ContentsDBHandler(this.activity.getApplicationContext());
        dbHandler.open();

        final List news = dbHandler.getNewsList(20);

        LockNewsAdapter adapter = new LockNewsAdapter(activity.getApplicationContext(), news);
        adapter.notifyDataSetChanged();
        ((ListView) getView().findViewById(R.id.lstLockNews)).setAdapter(adapter);

        dbHandler.close();
    }

    /**
     * Sends status STU001 with kind KND001 for the content it is executed with.
     */
    class ContentViewTask extends AsyncTask<String, Integer, Boolean> {
        private ContentViewTask() {

        }

        /**
         * values[0] is the sequence string that openLanding passes to execute.
         */
        protected Boolean doInBackground(String... values) {

            return APIManager.updateContentStatus(context, values[0], "STU001", "KND001");
        }

        protected void onPostExecute(Boolean viewed) {
            if (viewed){

            }
        }
    }

    /**
     * Takes the sequence and codes through its constructor and passes them to
     * APIManager.redeemContentPoint; a true result logs the LNDF event.
     */
    class ContentReportTask extends AsyncTask<String, Integer, Boolean> {
        long seq;
        String stuCode;
        String kndCode;

        private ContentReportTask(long cont_sq, String stuCode, String kndCode) {
            this.seq = cont_sq;
            this.stuCode = stuCode;
            this.kndCode = kndCode;
        }

        protected Boolean doInBackground(String... values) {

            return APIManager.redeemContentPoint(context, String.valueOf(seq), stuCode, kndCode);
        }

        protected void onPostExecute(Boolean reported){
            if (reported){
                GoogleAnalyticsController.getInstance().trackEvent("LNDF", "A", "1");
            }
        }
    }

    /**
     * Empty marker type: the host activity only has to implement it for the cast in onAttach to
     * succeed.
     */
    public static interface LockNaviDrawerCallbacks {

    }

    public interface OnFragmentInteractionListener {

    }
}
