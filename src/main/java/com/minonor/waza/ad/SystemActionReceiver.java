/*
 * On screen-on or boot it starts LockActivity in a new task unless the cached "app_lock_mode"
 * value is something other than "true". When a package is added or first launched, it looks up a
 * stored content row for that package with method code "MTH004" or "MTH005" respectively. If a row
 * is found, AdRequestTask sends its cont_sq to APIManager.redeemContentPoint on a background
 * thread and logs an analytics event when that returns true. The two package branches each open
 * and close their own ContentsDBHandler.
 */
package com.minonor.waza.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.manager.CacheManager;

import java.util.HashMap;

public class SystemActionReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		CacheManager cache = new CacheManager(context);
		
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_SCREEN_ON) || 
				action.equals(Intent.ACTION_BOOT_COMPLETED)){
			// The default "true" means the lock screen shows when nothing is stored;
			// Boolean.valueOf gives false for any string other than "true", ignoring case.
			Boolean lock = Boolean.valueOf(
					cache.getValue("app_lock_mode", "true"));
			if(lock){
				Intent intentLock = new Intent(context, LockActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
				// Activity.
				intentLock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentLock);
			}
		} 
		
		if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
			
			// Package broadcasts carry a "package:" URI, so the scheme-specific part is the bare
			// package name.
			String pkgName = intent.getData().getSchemeSpecificPart();
			ContentsDBHandler dbHandler = new ContentsDBHandler(context);
			dbHandler.open();
			HashMap<String, Object> map 
			= dbHandler.getContentByPackageAndMethod(pkgName, "MTH004");
			if(map != null){
				// The map stores cont_sq as a boxed long, so this cast matches.
				long cont_sq = (Long) map.get("cont_sq");
				new AdRequestTask(context, cont_sq, "STU099", "KND002").execute();
			}
			// The task holds only the context and the seq value, so closing the handler before it
			// runs does not affect it.
			dbHandler.close();
		}
		
		if(action.equals(Intent.ACTION_PACKAGE_FIRST_LAUNCH)){
			String pkgName = intent.getData().getSchemeSpecificPart();
			Toast.makeText(context, "[Action] Package=" + pkgName, Toast.LENGTH_SHORT).show();
			ContentsDBHandler dbHandler = new ContentsDBHandler(context);
			dbHandler.open();
			HashMap<String, Object> map 
			= dbHandler.getContentByPackageAndMethod(pkgName, "MTH005");
			if(map != null){
				long cont_sq = (Long) map.get("cont_sq");
				new AdRequestTask(context, cont_sq, "STU099", "KND002").execute();
			}
			dbHandler.close();
		}
	}

	/**
	 * execute() passes no parameters and callApi does not read them; the call relies only on the
	 * fields set in the constructor.
	 */
	class AdRequestTask extends AsyncTask<String, Void, Boolean>{
		
		Context context;
		long contentSeq;
		String stuCd;
		String kndCd;
		
		private AdRequestTask(Context context, long adSeq, String stuCd, String kndCd) {
			this.context = context;
			this.contentSeq = adSeq;
			this.stuCd = stuCd;
			this.kndCd = kndCd;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return callApi(params);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}
		
		protected Boolean callApi(String...params){
			return APIManager.redeemContentPoint(context, String.valueOf(contentSeq), stuCd, kndCd);
		}
		
		protected void handleResult(Boolean result){
			if(result){
				GoogleAnalyticsController.getInstance().trackEvent("SAR", "F", "1");			
			}
		}
	}
}
