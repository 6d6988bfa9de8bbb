/*
 * Collects an account number, account holder name and phone number, shows them in a confirmation
 * popup, and sends a withdrawal request when the user confirms. Submit only checks that the three
 * inputs are non-empty, then copies them into the popup and shows it; Close just hides the popup.
 * Confirm starts BankRegisterTask with a fixed bank code and amount and dismisses the popup
 * without waiting for the result. A successful request clears the "firstRunPoint" flag in
 * "prefs2", the same flag Bank2Activity reads, and moves to MainActivity. Back and Up return to
 * Bank2Activity.
 */
package com.minonor.waza.ad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minonor.waza.ad.manager.APIManager;
import com.igaworks.adbrix.IgawAdbrix;

public class BankActivity extends ActionBarActivity {
	private ProgressDialog progressDialog;
	private Typeface typeface = null;

	private EditText accountInput;
	private EditText nameInput;
	private EditText phoneInput;
	private Button submitButton;
	
	private TextView bankNameView;
	private TextView accountView;
	private TextView ownerView;
	private TextView phoneView;
	private TextView popup1View;
	private TextView popup2View;
	private TextView popup3View;
	private TextView voucherView;
	private Button confirmButton;
	private Button closeButton;

	/**
	 * Built once in onCreate and reused for every submit. Submit refills its text views before
	 * each show.
	 */
	private PopupWindow popupWindow;
	View popupView;
	
	private void loadTypeface(){
		if(typeface == null){
			typeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
		}
	}
	
    @Override
    public void onBackPressed(){
    	startActivity(new Intent(BankActivity.this, Bank2Activity.class));
    	finish();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadTypeface();
		setContentView(R.layout.activity_bank);
        
		progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        IgawAdbrix.firstTimeExperience("BankActivity");

		accountInput = (EditText) findViewById(R.id.bank_rekening);
		nameInput = (EditText) findViewById(R.id.bank_name);
		phoneInput = (EditText) findViewById(R.id.bank_hape);
		submitButton = (Button) findViewById(R.id.btnBankSubmit);

		// Inflated without a parent, so the popup's size comes from the WRAP_CONTENT values given
		// to the PopupWindow below.
		popupView = getLayoutInflater().inflate(R.layout.activity_bank_popup, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		confirmButton = (Button) popupView.findViewById(R.id.btnBankConfirm);
		closeButton = (Button) popupView.findViewById(R.id.btnPopupBankClose);
		bankNameView = (TextView) popupView.findViewById(R.id.popup_nama_bank);
		accountView = (TextView) popupView.findViewById(R.id.popup_no_rekening);
		ownerView = (TextView) popupView.findViewById(R.id.popup_nam_asli);
		phoneView = (TextView) popupView.findViewById(R.id.popup_no_hp);
		popup1View = (TextView) popupView.findViewById(R.id.popup_1);
		popup2View = (TextView) popupView.findViewById(R.id.popup_2);
		popup3View = (TextView) popupView.findViewById(R.id.popup_3);
		// Unlike the views above, this one is looked up in the activity's own layout, not in the
		// popup.
		voucherView = (TextView) findViewById(R.id.voucher_code);
		
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "RobotoCondensed-Light.ttf");
        }
		
		bankNameView.setTypeface(typeface);
		accountView.setTypeface(typeface);
		ownerView.setTypeface(typeface);
		phoneView.setTypeface(typeface);
		voucherView.setTypeface(typeface);

		accountInput.setTypeface(typeface);
		nameInput.setTypeface(typeface);
		phoneInput.setTypeface(typeface);
		submitButton.setTypeface(typeface);
		confirmButton.setTypeface(typeface);
		closeButton.setTypeface(typeface);
		popup1View.setTypeface(typeface);
		popup2View.setTypeface(typeface);
		popup3View.setTypeface(typeface);
		
		submitButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Only length is checked, so a single space passes and the account and phone
				// numbers get no format check. For example, account "1", name " " and phone "2"
				// open the popup.
				if (accountInput.getText().length() < 1 || nameInput.getText().length() < 1 || phoneInput.getText().length() < 1) {
					Toast.makeText(BankActivity.this, "Silahkan masukkan NAMA, NO REKENING dan No Hape degan benar." ,Toast.LENGTH_LONG).show();
										
					return;
				} else {
					// The bank label is fixed text and does not come from any input.
					bankNameView.setText("BANK BCA");
					accountView.setText("No. Rekening : " + accountInput.getText().toString());
					ownerView.setText("Nama : " + nameInput.getText().toString());
					phoneView.setText("HP : " + phoneInput.getText().toString());
					
					// -1 selects the PopupWindow's default animation; 0 would turn animation off.
					popupWindow.setAnimationStyle(-1);
		            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, -100);
		            overridePendingTransition(0, android.R.anim.fade_in);
				}
			}
		});

		confirmButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
                // The inputs are read again here rather than taken from the popup text, with a
                // fixed bank code and an amount of 1000. The popup is dismissed right after the
                // task starts, before any result arrives.
                new BankRegisterTask(nameInput.getText().toString(), accountInput.getText().toString(), "BCA", phoneInput.getText().toString(), 1000).execute();

                if(popupWindow != null && popupWindow.isShowing()){
		            popupWindow.dismiss();
				}
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {

				// Only hides the popup. Nothing is sent, and the inputs keep their text.
				if(popupWindow != null && popupWindow.isShowing()){
		            popupWindow.dismiss();
				}

			}
		});

	}

    /**
     * Holds copies of the details taken at confirm time, so edits made while the request runs do
     * not change what is sent.
     */
    class BankRegisterTask extends AsyncTask<String, Integer, Boolean> {
        int amount;
        String ownerName;
        String accountNumber;
        String bankName;
        String phoneNumber;

        private BankRegisterTask(String ownerName, String accountNumber, String bankName, String phoneNumber, int amount) {
            this.amount = amount;
            this.ownerName = ownerName;
            this.accountNumber = accountNumber;
            this.bankName = bankName;
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected Boolean doInBackground(String...params) {
            // The last argument is false here, while Bank2Activity's point request passes true
            // with empty details.
            return APIManager.requestWithdrawal(BankActivity.this.getApplicationContext(), ownerName, accountNumber, bankName, phoneNumber, amount, false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onRegisterResult(result);
        }

        protected void onRegisterResult(Boolean result) {
            // On success the flag is cleared, so Bank2Activity's buttons get no listeners on later
            // visits, and the form closes to MainActivity. On failure the form stays open with its
            // inputs for another attempt.
            if (result){
                Toast.makeText(BankActivity.this, "Sudah daftar. Silahkan nunggu." ,Toast.LENGTH_LONG).show();
                SharedPreferences prefs2 = getSharedPreferences("prefs2", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = prefs2.edit();
                editor2.putBoolean("firstRunPoint", false);
                editor2.apply();
                BankActivity.this.startActivity(new Intent(BankActivity.this, MainActivity.class));
                BankActivity.this.finish();
            } else	{
                Toast.makeText(BankActivity.this, "[ERROR] Silahkan coba kembali." ,Toast.LENGTH_LONG).show();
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
	    		startActivity(new Intent(BankActivity.this, Bank2Activity.class));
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
		GoogleAnalyticsController.getInstance().trackScreen("BankActivity");
	}

	@Override
	protected void onDestroy() {
		// A confirmation popup still showing when Back or Up finishes the screen goes with it.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		super.onDestroy();
	}
}
