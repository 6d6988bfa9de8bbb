/*
 * Starts a news refresh when a broadcast arrives and a network connection is available. The
 * refresh runs in an AsyncTask: its onPreExecute reads the highest stored news sequence from
 * ContentsDBHandler on the main thread into lastSeqNews. Its doInBackground then passes that
 * sequence, with 20 and 0L, to APIManager.fetchContents, so the field carries the value between
 * the two callbacks.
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

public class GetNewsDataReceiver extends BroadcastReceiver{

    private CacheManager cacheManager;
    private Context context;

    private int lastSeqNews;

    @Override
    public void onReceive(Context context, Intent intent) {
        cacheManager = new CacheManager(context);
        this.context = context;

        boolean connected = NetworkManager.isNetworkAvailable(this.context);
        String networkType = NetworkManager.getNetworkType(this.context);

        if (connected){
            if (networkType.equals("WIFI") || networkType.equals("MOBILE DATA") || !networkType.equals("OTHER")){
            }
            // News are loaded on every network type
            new NewsLoadTask().execute();
        }
    }

    class NewsLoadTask extends AsyncTask<String, Integer, Boolean> {
        private NewsLoadTask(){

        }

        protected Boolean doInBackground(String... values) {
            // The task yields true for any non-null response from fetchContents and false for
            // null.
            if (APIManager.fetchContents(context, 20, 0L, lastSeqNews) != null){
                return true;
            } else {
                return false;
            }
        }

        protected void onPreExecute() {
            ContentsDBHandler dbHandler = new ContentsDBHandler(context);
            dbHandler.open();
            // The handler is closed right after this read, so the database stays open only for
            // this one query.
            lastSeqNews = dbHandler.getLastSeqNews();
            dbHandler.close();

            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }
    }
}
