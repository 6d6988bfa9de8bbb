/*
 * Offers two ways to use a first-run reward. The cash button opens the bank details form. The
 * point button sends a withdrawal request with no details and returns to the main screen on
 * success. Both buttons work only while the "firstRunPoint" flag in the "prefs2" preferences is
 * still true, and a successful request here or in BankActivity clears that flag. Back and Up both
 * replace this screen with MainActivity.
 */
package com.minonor.waza.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.minonor.waza.ad.manager.APIManager;
import com.igaworks.adbrix.IgawAdbrix;

public class Bank2Activity extends ActionBarActivity {
	private Typeface typeface = null;
	private Button pointButton;
	private Button cashButton;
	
	private void loadTypeface(){
		if(typeface == null){
			typeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
		}
	}

    @Override
    public void onBackPressed(){
    	startActivity(new Intent(Bank2Activity.this, MainActivity.class));
    	finish();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadTypeface();
		setContentView(R.layout.activity_bank2);
		
		IgawAdbrix.firstTimeExperience("Bank2Activity");
		
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        cashButton = (Button) findViewById(R.id.btnDapatCash);
        pointButton = (Button) findViewById(R.id.btnDapatPoint);
        SharedPreferences prefs2 = getSharedPreferences("prefs2", Context.MODE_PRIVATE); 
        // The flag defaults to true, so a fresh install gets working buttons. Once the flag is
        // false, later creations attach no listeners and both buttons do nothing.
        if (prefs2.getBoolean("firstRunPoint", true)) {
        	
            cashButton.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				startActivity(new Intent(Bank2Activity.this, BankActivity.class));
    			}
    		});

            pointButton.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				new PointClaimTask().execute();
    			}
    		});
        }
	}
	
	class PointClaimTask extends AsyncTask<String, Integer, Boolean> {
	
		@Override
		protected Boolean doInBackground(String...params) {
			// Sends empty name, account, bank and phone, amount 0, and true as the last argument.
			// BankActivity instead passes real details and false. params is not read.
			return APIManager.requestWithdrawal(Bank2Activity.this.getApplicationContext(), "", "", "", "", 0, true);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onClaimResult(result);
		}
		
		protected void onClaimResult(Boolean result) {
			// On success this shows a toast, clears the flag so the buttons stay inert on later
			// visits, and moves to MainActivity. On failure it only shows a toast, and the button
			// stays usable for another try.
			if (result){
                Toast.makeText(Bank2Activity.this, "Sudah dapat POIN - P 1500." ,Toast.LENGTH_LONG).show();
                SharedPreferences prefs = getSharedPreferences("prefs2", Context.MODE_PRIVATE);
                Editor editor = prefs.edit();
                editor.putBoolean("firstRunPoint", false);
                editor.apply();
                Bank2Activity.this.startActivity(new Intent(Bank2Activity.this, MainActivity.class));
                Bank2Activity.this.finish();
            } else	{
				Toast.makeText(Bank2Activity.this, "Error Silahkan coba kembali." ,Toast.LENGTH_LONG).show();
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
	            return true;
	        case android.R.id.home:
	    		// Same route as onBackPressed.
	    		startActivity(new Intent(Bank2Activity.this, MainActivity.class));
	    		finish();
	            break;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsController.getInstance().trackScreen("Bank2Activity");
	}
}
