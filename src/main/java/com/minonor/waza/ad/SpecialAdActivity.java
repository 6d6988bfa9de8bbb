/*
 * Hosts an offer wall from the igaworks Adpopcorn SDK and claims the rewards it reports through
 * the app's server. onCreate sets fonts, passes the cached device number to IgawCommon as user id,
 * opens the offer wall from the first button and registers a reward listener. onGetRewardInfo
 * builds one RewardClaimTask per reward item and stores it in pendingClaims under the item's RTID.
 * When the SDK reports the result for that RTID, the task is removed and, on success, run to call
 * APIManager.claimReward in the background. Back and the Up button both start MainActivity and
 * finish this screen.
 */
package com.minonor.waza.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.manager.CacheManager;
import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.style.ApStyleManager;
import com.igaworks.interfaces.IgawRewardItem;
import com.igaworks.interfaces.IgawRewardItemEventListener;

import java.text.NumberFormat;
import java.util.HashMap;

public class SpecialAdActivity extends ActionBarActivity {
    private Button button1, button2;
    private Typeface typeface = null;

    private void loadTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns to a fresh MainActivity and closes this screen instead of popping
        // the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTypeface();
        setContentView(R.layout.activity_special_ad);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "RobotoCondensed-Light.ttf");
        }


        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextView titleView, descView;
        titleView = (TextView) findViewById(R.id.special_ad_title);
        descView = (TextView) findViewById(R.id.spcial_ad_desc);

        titleView.setTypeface(typeface);
        descView.setTypeface(typeface);

        // With no cached device number the empty default is passed as the user id.
        String deviceNo = CacheManager.getPreference(getApplicationContext(), "device_no", "");
        IgawCommon.setUserId(deviceNo);

        button1 = (Button) findViewById(R.id.btn_special_ad_1);
        button2 = (Button) findViewById(R.id.btn_special_ad_2);

        button1.setTypeface(typeface);

        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IgawAdpopcorn.openOfferWall(SpecialAdActivity.this);

                ApStyleManager.setThemeColor(ApStyleManager.BLUE_THEME);
                ApStyleManager.setOfferwallTitle("WAZA SHOP");
                ApStyleManager.setTextThemeColor(ApStyleManager.BLUE_THEME);
                ApStyleManager.setRewardThemeColor(ApStyleManager.BLUE_THEME);
                ApStyleManager.setRewardCheckThemeColor(ApStyleManager.BLUE_THEME);
                ApStyleManager.setOfferwallTitleColor(Color.parseColor("#1b1b1b"));
            }
        });

        IgawAdpopcorn.setEventListener(SpecialAdActivity.this, new IAdPOPcornEventListener() {
            @Override
            public void OnClosedOfferWallPage() {

            }
        });

        // onGetRewardInfo fills the activity fields below for each item and keeps a claim task
        // built from them under the item's RTID. onDidGiveRewardItemResult runs the task of the
        // RTID it is given.
        IgawCommon.setClientRewardEventListener(new IgawRewardItemEventListener() {
            @Override
            public void onDidGiveRewardItemResult(boolean isSucceed, String description, int location, String RTID) {
                // The claim is removed before the success check, so each RTID is claimed at most
                // once, and a failed or unknown result drops it.
                RewardClaimTask task = pendingClaims.remove(RTID);
                if (isSucceed && task != null) {
                    // execute is given a String[] so doInBackground's cast of its Object[]
                    // parameter to String[] succeeds; calling execute() with no arguments would
                    // pass a plain Object[] and the cast would throw.
                    task.execute(new String[0]);
                }
            }

            @Override
            public void onGetRewardInfo(boolean availableShowCase, String failReason, IgawRewardItem[] igawRewardItems) {

                // Each pass overwrites the fields, so each item's claim is built before the next.
                for (IgawRewardItem item : igawRewardItems) {
                    rewardProvider = "adPop";
                    campaignKey = item.getCampaignKey();
                    campaignTitle = item.getCampaignTitle();
                    rtid = item.getRTID();
                    rewardQuantity = item.getRewardQuantity();
                    // HashMap.put replaces any earlier claim with the same RTID, so a repeated
                    // item leads to a single claim. The RTID is passed twice, as rtid and as
                    // rewardKey.
                    pendingClaims.put(rtid, new RewardClaimTask(getApplicationContext(),
                            rewardProvider, campaignKey, campaignTitle, rtid, rewardQuantity, rtid));

                    // Called only after the claim is stored, so that the claim is already in
                    // pendingClaims when the result for this RTID arrives.
                    item.didGiveRewardItem();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Written in onGetRewardInfo; the claims wait by RTID for onDidGiveRewardItemResult.
     */
    String rewardProvider, campaignKey, campaignTitle, rtid;
    int rewardQuantity;
    HashMap<String, RewardClaimTask> pendingClaims = new HashMap<>();

    /**
     * Raw AsyncTask: doInBackground calls APIManager.claimReward off the main thread with the
     * values copied in the constructor, and onPostExecute passes the Boolean result to
     * handleResult.
     */
    class RewardClaimTask extends AsyncTask {
        String rewardProvider, campaignKey, campaignTitle, rtid;
        int rewardQuantity;
        Context context;
        String rewardKey;

        private RewardClaimTask(Context c, String rewardProvider, String campaignKey, String campaignTitle, String rtid, int quantity, String rewardKey) {
            this.context = c;
            this.rewardProvider = rewardProvider;
            this.campaignKey = campaignKey;
            this.campaignTitle = campaignTitle;
            this.rtid = rtid;
            this.rewardQuantity = quantity;
            this.rewardKey = rewardKey;
        }

        /**
         * Returns the Boolean from claimReward; the params are unused.
         */
        protected Boolean callRewardApi(String... params) {
            return APIManager.claimReward(context, rewardProvider, campaignKey, campaignTitle,
                    rtid, rewardQuantity, rewardKey);
        }

        protected void handleResult(Boolean result) {
            if (result) {
                // Reads the cached balance preference with a default of "0"; a stored value that
                // is not a whole number makes parseLong throw.
                long balance = Long.parseLong(CacheManager.getPreference(context, "balance", "0"));
                NumberFormat n = NumberFormat.getInstance();
                n.format(balance);
            }
        }

        @Override
        protected Object doInBackground(Object[] param) {
            return callRewardApi((String[]) param);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Boolean) result);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without acting on it.
            return true;
        }


        switch (item.getItemId()) {
            // Up behaves like Back: a new MainActivity is started and this activity finished.
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                Intent parentActivityIntent = new Intent(this, MainActivity.class);
                startActivity(parentActivityIntent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view each time the activity comes to the foreground.
        GoogleAnalyticsController.getInstance().trackScreen("SpecialAdActivity");
    }
}
