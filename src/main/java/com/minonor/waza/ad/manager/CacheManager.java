/*
 * Reads and writes string values in the private "app_preferences" shared-preferences file. Callers
 * use either the static methods with a Context they pass in, or an instance that keeps the Context
 * given at construction.
 */
package com.minonor.waza.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheManager {
	
	Context context;
	
	public CacheManager(Context context){
		this.context = context;
	}

	public static void putPreference(Context ctx, String key, String value) {
		// Both static methods must name the same file, or values written here would not be found
		// by getPreference.
		String SETTING = "app_preferences";
		SharedPreferences prefs = ctx.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// apply() updates the in-memory copy at once and writes to disk in the background.
		editor.apply();
	}

	public static String getPreference(Context ctx, String key, String defValue) {
		SharedPreferences prefs = ctx.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
		return prefs.getString(key,defValue);
	}

	public void setValue(String key, String value){

		putPreference(context,key,value);
	}

	public String getValue(String key, String defValue){

		return getPreference(context,key,defValue);
	}

}
