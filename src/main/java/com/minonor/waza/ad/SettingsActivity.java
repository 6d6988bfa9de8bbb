/*
 * Builds the settings list and routes row taps to other screens. Rows come from the parallel
 * arrays names, icons, types and values, each packed into a HashMap under ICON, NAME, TYPE and
 * VALUE for SettingListAdapter, with the lock mode and device pin read from CacheManager.
 * LoadRecommenderCountTask fetches a count with APIManager.checkPinStatus in the background, and
 * that count decides whether the RECOMMENDER row opens RecommenderActivity. Back and the up arrow
 * go to MainActivity, and every navigation finishes this activity.
 */
package com.minonor.waza.ad;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.manager.CacheManager;
import com.minonor.waza.ad.view.SettingListAdapter;

import java.util.HashMap;

public class SettingsActivity extends ActionBarActivity {
    String[] values;
    String devicePin;
    Context context;

    CacheManager cacheManager;

    /**
     * The row arrays are read by the same index up to names.length, so they must stay equally long
     * and in the same order. The click listener also hard-codes positions 0, 2, 4 and 5, so
     * reordering rows means updating it too.
     */
    String[] names={"NOTICE", "USE SCREEN LOCK", "RECOMMENDER", "MY PIN", "DAPAT UANG CASH", "COMPANY INFO"};
    int[] icons = {R.drawable.ic_notice, R.drawable.ic_lock, R.drawable.ic_code, R.drawable.ic_code, R.drawable.ic_code, R.drawable.ic_cs};
    /**
     * Only rows 1 and 3 have nonzero types, and they are the same rows that get a value in
     * onCreate.
     */
    int[] types = {0, 2, 0, 1, 0, 0 };
    /**
     * Stays 0 until the background fetch succeeds, so the RECOMMENDER row is usable meanwhile. If
     * the fetch fails, the count keeps its old value.
     */
    int recommenderCount = 0;

    @Override
    public void onBackPressed() {

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        context = getApplicationContext();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cacheManager = new CacheManager(getApplicationContext());

        String strLockMode = cacheManager.getValue("app_lock_mode", "true");
        // devicePin must be set before the task starts, because the task sends this field.
        devicePin = cacheManager.getValue("device_pin", "");

        LoadRecommenderCountTask task = new LoadRecommenderCountTask();
        task.execute(new String[0]);

        // Aligned with names: index 1 shows the lock mode and index 3 the device pin, and the
        // other entries are empty.
        values = new String[]{ "", strLockMode, "", devicePin, "", "" };

        SettingListAdapter adapter = new SettingListAdapter(this);
        for(int i=0 ; i<names.length ; i++)
        {
            HashMap<String, Object> item;
            item = new HashMap<String, Object>();
            item.put("ICON", icons[i]);
            item.put("NAME", names[i]);
            item.put("TYPE", types[i]);
            item.put("VALUE", values[i]);
            adapter.addItem(item);
        }

        ListView lvSettings = (ListView) findViewById(R.id.lvListSetting);
        lvSettings.setAdapter(adapter);

        lvSettings.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View v, int pos, long id) {

                        // Rows 1 and 3 have no tap action here.
                        if(pos==0){
                            GoogleAnalyticsController.getInstance().trackEvent("SA", "F", "1");
                            startActivity(new Intent(getApplicationContext(), NoticeActivity.class));
                            finish();
                        }
                        if(pos==2){
                            // Opens only while the count is below 1; a count of 1, for example,
                            // makes the tap do nothing.
                            if(recommenderCount<1) {
                                GoogleAnalyticsController.getInstance().trackEvent("SA", "F", "2");
                                startActivity(new Intent(getApplicationContext(), RecommenderActivity.class));
                                finish();
                            }
                        }
                        if(pos==4){
                            GoogleAnalyticsController.getInstance().trackEvent("SA", "F", "4");
                            startActivity(new Intent(getApplicationContext(), Bank2Activity.class));
                            finish();
                        }
                        if(pos==5){
                            GoogleAnalyticsController.getInstance().trackEvent("SA", "F", "3");
                            startActivity(new Intent(getApplicationContext(), CompanyinfoActivity.class));
                            finish();
                        }
                    }
                }
        );
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            }
            // Consumed with no action, returning true.
            case R.id.action_settings: {
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }
    @Override
    public void onResume(){
        super.onResume();
        GoogleAnalyticsController.getInstance().trackScreen("SettingActivity");
    }

    class LoadRecommenderCountTask extends AsyncTask {
        private LoadRecommenderCountTask() {}

        protected Boolean fetchRecommenderCount(String... params) {
            try {
                // Written on the background thread and read by the click listener on the UI
                // thread. Any exception leaves the count unchanged and reports false.
                recommenderCount = APIManager.checkPinStatus(context, devicePin);
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        protected void handleResult(Boolean response) {

            if (response) {

            }
        }
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because execute received a String[] as its varargs array.
            return fetchRecommenderCount((String[]) params);
        }
        @Override
        protected void onPostExecute(Object result) {
            handleResult((Boolean) result);
        }
    }
}
