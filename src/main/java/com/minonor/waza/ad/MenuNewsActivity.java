/*
 * Lists news entries from the local content database. Tapping an entry opens its landing URL in a
 * browser and starts two background API calls. The first marks the content's status. The second
 * requests points for it. onCreate reads the rows once, and the click listener looks up the tapped
 * row by position. The listener stores the row's sequence in contentSeq and passes it on to
 * openLanding. Each call runs in its own AsyncTask inner class and uses the activity's application
 * context.
 */
package com.minonor.waza.ad;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.util.AppGlobalUtil;
import com.minonor.waza.ad.view.SideNewsAdapter;
import com.igaworks.adbrix.IgawAdbrix;

import java.util.HashMap;
import java.util.List;

public class MenuNewsActivity extends ActionBarActivity {
    
    private Typeface typeface = null;
    
    int pageNumber = 1;
    /**
     * Holds the sequence of the most recently tapped row. The click listener overwrites it on
     * every tap.
     */
    long contentSeq;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_news);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        IgawAdbrix.firstTimeExperience("MewsActivity");
        
        ContentsDBHandler contentDb = new ContentsDBHandler(getApplicationContext());
        contentDb.open();
        // Kept final so the click listener can index the same list the adapter shows. Row position
        // and list index then match, for example the third row is newsList.get(2).
        final List<HashMap<String, Object>> newsList = contentDb.getNewsList(30);
        SideNewsAdapter adapter = new SideNewsAdapter(getApplicationContext(), newsList);
        
        ListView lstView = (ListView) findViewById(R.id.lstMenuNews);
        lstView.setAdapter(adapter);
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The value read from landing_url is cast to String. Any other value type throws
                // ClassCastException before anything is sent.
                HashMap newsItem = newsList.get(position);
                String landing = (String) newsItem.get("landing_url");
                String device_use_yn = (String) newsItem.get("device_use_yn");
                // The map value must be a Long, or this cast throws.
                contentSeq = (Long) newsItem.get("cont_sq");
                openLanding(landing, contentSeq, device_use_yn);
            }
        });
        contentDb.close();
    }
    
    private void openLanding(String targetLanding, long contSeq, String device_use_yn) {
        // An empty landing URL does nothing at all: no status update, no browser and no point
        // request.
        if (!targetLanding.isEmpty()) {
            //// set contentStatus --------------------------------------------------------------------
            new StatusUpdateTask(MenuNewsActivity.this).execute(new String[]{Long.toString(contSeq)});
            // The point request that follows is started right after the browser intent and does
            // not depend on the status task's result.
            startActivity(AppGlobalUtil.createBrowserIntent(this, targetLanding));
            //// reward process --------------------------------------------------------------------
            new PointRequestTask(contSeq, "STU099", "KND001").execute(new String[0]);
        }
    }
    
    /**
     * Sends status STU001 for the content number it is executed with.
     */
    class StatusUpdateTask extends AsyncTask {
        /**
         * Used only to reach the application context from the background thread.
         */
        MenuNewsActivity activity;
        
        private StatusUpdateTask(MenuNewsActivity activity) {
            this.activity = activity;
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            // execute was given a String[], and the raw AsyncTask passes that array through
            // unchanged, so this cast holds.
            return updateStatus((String[]) params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            // The Boolean from updateStatus is unboxed in onStatusUpdated, which has no effect on
            // either outcome.
            onStatusUpdated((Boolean) result);
        }
        
        protected Boolean updateStatus(String... params) {
            
            // Only params[0] is read. It is the sequence text built in openLanding.
            return APIManager.updateContentStatus(activity.getApplicationContext(), params[0], "STU001", "KND001");
        }
        
        protected void onStatusUpdated(Boolean result) {
            if (result) {
            }
        }
    }
    
    /**
     * Carries the sequence, status and kind given at construction. It is executed with an empty
     * array, and requestPoints does not read those params.
     */
    class PointRequestTask extends AsyncTask {
        long contentSeq;
        String statusCode;
        String kindCode;
        
        private PointRequestTask(long contentSeq, String statusCode, String kind) {
            this.contentSeq = contentSeq;
            this.statusCode = statusCode;
            this.kindCode = kind;
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            return requestPoints((String[]) params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            onPointsResult((Boolean) result);
        }
        
        protected Boolean requestPoints(String... params) {
            // The request sends the stored sequence and status, for example "150" and "STU099",
            // together with the literal kind "KND001".
            return APIManager.redeemContentPoint(getApplicationContext(), String.valueOf(contentSeq), statusCode, "KND001");
        }
        
        protected void onPointsResult(Boolean result) {
            // Only a true result is reported to analytics. A false result is dropped without any
            // message to the user.
            if (result) {
                GoogleAnalyticsController.getInstance().trackEvent("MNA", "A", "1");
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                break;
            case android.R.id.home:
                // Up and Back both start MainActivity and finish this activity, as on the other
                // menu screens.
                startActivity(new Intent(this, MainActivity.class));
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The screen view is counted on every resume, not only on first creation.
        GoogleAnalyticsController.getInstance().trackScreen("MenuNewsActivity");
    }
    
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }
}
