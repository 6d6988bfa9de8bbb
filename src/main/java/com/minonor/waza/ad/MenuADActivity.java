/*
 * Shows a list of ad entries read from the local content database and sends both the Up button and
 * the Back key to MainActivity. onCreate opens a ContentsDBHandler, asks it for the ad list with
 * an argument of 100, and wraps the rows in a SideAdAdapter for the list view. It then closes the
 * handler. No item click handler is set, so the list is display only.
 */
package com.minonor.waza.ad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.view.SideAdAdapter;
import com.igaworks.adbrix.IgawAdbrix;

import java.util.HashMap;
import java.util.List;

public class MenuADActivity extends ActionBarActivity {
    
    int pageNumber = 1;
    
    /**
     * The database is opened and closed within this one method. The adapter keeps the list that
     * getAdList already returned, so closing the handler after setAdapter does not empty the
     * screen.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_ad);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        IgawAdbrix.firstTimeExperience("MenuADActivity");
        
        ContentsDBHandler contentDb = new ContentsDBHandler(getApplicationContext());
        contentDb.open();
        final List<HashMap<String, Object>> adList;
        adList = contentDb.getAdList(100);
        // The adapter is given the activity itself as its context, not the application context.
        // The news screen does the opposite.
        SideAdAdapter adapter = new SideAdAdapter(MenuADActivity.this, adList);
        
        ListView lstView = (ListView) findViewById(R.id.lstMenuAd);
        lstView.setAdapter(adapter);
        contentDb.close();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no overflow items are added. The home arrow
        // enabled in onCreate still appears.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                break;
            case android.R.id.home:
                // Starts a new MainActivity and finishes this one instead of popping the back
                // stack. Both Up and Back therefore land on a fresh main screen.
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
        GoogleAnalyticsController.getInstance().trackScreen("MenuADActivity");
    }
    
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }
}
