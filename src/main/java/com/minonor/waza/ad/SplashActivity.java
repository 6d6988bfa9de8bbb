/*
 * Runs first-launch setup as a stored step counter and then closes itself. onCreate reads
 * "app_init_step" from CacheManager; below 100 and with a network, it collects the first Google
 * account email and the line number, then starts InitStepTask and ServerSyncTask. Each
 * InitStepTask runs one step and, on success, starts the next: step 0 registers the device and
 * step 1 syncs the profile. A failed or unmatched step ends the chain and closes the activity
 * after a second.
 */
package com.minonor.waza.ad;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.manager.CacheManager;
import com.minonor.waza.ad.manager.NetworkManager;
import com.minonor.waza.ad.util.AppGlobalUtil;
import com.igaworks.adbrix.IgawAdbrix;

public class SplashActivity extends Activity {

	private CacheManager cacheManager;

	private Context context;

	private String userName = "";
	private String accountEmail = "";
	private String phoneNumber = "";
	private String sexCode = "";
	private String birthday = "";
	private String hobby = "";

	private Typeface typeface = null;

	class InitStepTask extends AsyncTask {
		private InitStepTask() {

		}

		protected Boolean runInitStep(String... param) {
			// The step is persisted, so a step that fails is retried from the same point on the
			// next launch. From 2 upward neither branch matches, result stays false and the chain
			// ends.
			int step = Integer.parseInt(cacheManager.getValue("app_init_step", "0"));
			Boolean result = false;

			if (step == 0) {
				APIManager.registerDevice(context, userName, accountEmail, phoneNumber, sexCode, birthday, hobby);

				String uuid = cacheManager.getValue("device_uuid", "");
				// Registration counts as done only if a device UUID of at least 36 characters, the
				// length of a hyphenated UUID string, is found in the cache.
				if (!uuid.isEmpty() && uuid.length() >= 36) {
					GoogleAnalyticsController.getInstance().trackEvent("SPA", "F", "3");
					cacheManager.setValue("app_init_step", "1");
					result = true;
				} else {
					GoogleAnalyticsController.getInstance().trackEvent("SPA", "F", "2");
				}

			} else if (step == 1) {
				APIManager.syncProfile(context);
				String pin = cacheManager.getValue("device_pin", "");
				// Likewise the profile sync counts only when a device PIN of at least 8 characters
				// is in the cache.
				if (!pin.isEmpty() && pin.length() >= 8) {
					GoogleAnalyticsController.getInstance().trackEvent("SPA", "F", "4");
					cacheManager.setValue("app_init_step", "2");
					result = true;
				} else {
					GoogleAnalyticsController.getInstance().trackEvent("SPA", "F", "3");
				}
			}

			return result;
		}

		protected void afterInitStep(Boolean result) {

			//start the next step
			if (result) {
				// A fresh task is needed for each step because an AsyncTask instance can be
				// executed only once.
				new InitStepTask().execute(new String[0]);
			} else {
				//check if finish code is last number already executed
				if (Integer.parseInt(cacheManager.getValue("app_init_step", "0")) == 100) {

				} else {

				}

				// Finishes a second later without holding up the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}
		}

		@Override
		protected Object doInBackground(Object[] param) {
			// The cast works because every caller passes new String[0] to execute.
			return runInitStep((String[]) param);
		}

		@Override
		protected void onPostExecute(Object result) {
			afterInitStep((Boolean) result);
		}
	}


	class ServerSyncTask extends AsyncTask {
		private ServerSyncTask() {

		}

		protected Boolean callApi(String... param) {
			return APIManager.reportDeviceInfo(getApplicationContext());
		}

		protected void onApiDone(Boolean result) {
			if (result) {

			} else {

			}
		}


		@Override
		protected Object doInBackground(Object[] param) {
			return callApi((String[]) param);
		}

		@Override
		protected void onPostExecute(Object result) {
			onApiDone((Boolean) result);
		}
	}

	/**
	 * Back is ignored, so the splash cannot be dismissed while setup runs.
	 */
	@Override
	public void onBackPressed() {
		//do nothing
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		IgawAdbrix.firstTimeExperience("SplashActivity");

		context = this;
		cacheManager = new CacheManager(this);

		// At 100 or above, setup is treated as finished and the activity just closes after a
		// second.
		if (Integer.parseInt(cacheManager.getValue("app_init_step", "0")) < 100) {
			if (NetworkManager.isNetworkAvailable(this)) {
				// retrieve device information and email(s)

				Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
				// Only the first account is taken; with no accounts, accountEmail stays empty.
				for (int i = 0; i < accounts.length; i++) {
					accountEmail = accounts[0].name;
					break;
				}

				TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
				// getLine1Number can return null, and that value is passed on to registerDevice as
				// is.
				phoneNumber = tMgr.getLine1Number();


				new InitStepTask().execute(new String[0]);
				// Reports device info independently of the step chain; its result is not acted on.
				new ServerSyncTask().execute(new String[0]);

			} else {
				Toast.makeText(this, "Koneksi internet terputus...Silahkan mencoba sebentar lagi", Toast.LENGTH_SHORT).show();
				// Closes three seconds later without holding up the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 3000);
			}
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsController.getInstance().trackScreen("SplashActivity");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts MainService on every start of this activity unless it is already running.
		if (!AppGlobalUtil.isServiceRunning(this, MainService.class)) {
			Intent i = new Intent(this, MainService.class);
			startService(i);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
}
