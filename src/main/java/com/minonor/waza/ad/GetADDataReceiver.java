/*
 * On each broadcast this checks connectivity. If the device is online, it reports the network type
 * and starts AdDataFetchTask; if offline, it does nothing. The task reads the last stored ad
 * sequence from ContentsDBHandler on the main thread. It then calls APIManager.fetchContentsByKind
 * for kind "KND002" from that sequence in the background and returns whether the call gave a
 * non-null result.
 */
package com.minonor.waza.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.manager.CacheManager;
import com.minonor.waza.ad.manager.NetworkManager;

public class GetADDataReceiver extends BroadcastReceiver {

    long lastFetchTime;
    int lastSeqAD;

    private Context context;
    private CacheManager cacheManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        cacheManager = new CacheManager(context);

        this.context = context;
        boolean isConnected = NetworkManager.isNetworkAvailable(this.context);
        String networkType = NetworkManager.getNetworkType(this.context);

        // Network types map to analytics labels: "WIFI" to 1, "MOBILE DATA" to 2, "OTHER" to 3,
        // and any other value to 4.
        if (isConnected) {
            if (networkType.equals("WIFI")) {
                GoogleAnalyticsController.getInstance().trackEvent("GAR", "F", "1");
            } else if (networkType.equals("MOBILE DATA")) {
                GoogleAnalyticsController.getInstance().trackEvent("GAR", "F", "2");
            } else if (networkType.equals("OTHER")) {
                GoogleAnalyticsController.getInstance().trackEvent("GAR", "F", "3");
            } else {
                GoogleAnalyticsController.getInstance().trackEvent("GAR", "F", "4");
            }

            new AdDataFetchTask().execute("sample-vendor.example");
        }
    }

    class AdDataFetchTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String...params) {
            // lastSeqAD was set in onPreExecute, which AsyncTask always runs before this method.
            // The string passed to execute is not read.
            if (APIManager.fetchContentsByKind(context, 10, 0L, lastSeqAD, "KND002") != null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            lastFetchTime = System.currentTimeMillis();
            // The handler is opened and closed around one read, so no database connection stays
            // open while the network call runs.
            ContentsDBHandler handler = new ContentsDBHandler(context);
            handler.open();
            lastSeqAD = handler.getLastSeqAD();
            handler.close();

            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
