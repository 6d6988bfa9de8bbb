/*
 * Answers connectivity questions through the platform's ConnectivityManager: whether the active
 * network is up and which transport it uses. An instance can also cache the availability answer
 * until updateState is called again.
 */
package com.minonor.waza.ad.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

	/**
	 * Holds the last result of updateState. It stays false until the first call, and getState
	 * never queries the system itself.
	 */
	boolean state;

	/**
	 * True when the active network is connected (or connecting).
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * "WIFI", "MOBILE DATA", or "OTHER" for any other type or no active network.
	 */
	public static String getNetworkType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		} else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "MOBILE DATA";
		}
		return "OTHER";
	}

	public void updateState(Context ctx) {
		state = isNetworkAvailable(ctx);
	}

	public boolean getState() {
		return state;
	}

}
