/*
 * Runs in the background to receive connectivity and screen-on broadcasts and to schedule periodic
 * refresh broadcasts. onCreate builds the two receivers, onStartCommand registers them and sets
 * three repeating alarms, and onDestroy unregisters the receivers. The service can only be
 * started, not bound.
 */
package com.minonor.waza.ad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.SystemClock;

public class MainService extends Service {
    NetworkReceiver networkReceiver;
    SystemActionReceiver systemActionReceiver;

    public MainService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        systemActionReceiver = new SystemActionReceiver();
        networkReceiver = new NetworkReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (systemActionReceiver != null) {
            getBaseContext().unregisterReceiver(systemActionReceiver);
        }
        if (networkReceiver != null) {
            getBaseContext().unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Each alarm fires at once and then repeats: news every 3 hours (10,800,000 ms), ads every 6
     * hours (21,600,000 ms) and images daily. All three use request code 0 but target different
     * receiver classes, so they are separate PendingIntents. Setting an alarm again with the same
     * PendingIntent replaces the earlier one.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getBaseContext().registerReceiver(networkReceiver, intentFilter);

        IntentFilter systemIntentFilter = new IntentFilter();
        systemIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        getBaseContext().registerReceiver(systemActionReceiver, systemIntentFilter);

        Intent intentUpdateNews = new Intent(this, GetNewsDataReceiver.class);
        Intent intentUpdateAD = new Intent(this, GetADDataReceiver.class);
        Intent intentUpdateImage = new Intent(this, ImageManagerReceiver.class);

        PendingIntent pendingIntentNews = PendingIntent.getBroadcast(this, 0, intentUpdateNews, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManagerNews = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManagerNews.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), (60 * 60 * 1000 * 3), pendingIntentNews);

        PendingIntent pendingIntentAD = PendingIntent.getBroadcast(this, 0, intentUpdateAD, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManagerAD = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManagerAD.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), (60 * 60 * 1000 * 6), pendingIntentAD);

        PendingIntent pendingIntentImage = PendingIntent.getBroadcast(this, 0, intentUpdateImage, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManagerImage = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManagerImage.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_DAY, pendingIntentImage);

        return super.onStartCommand(intent, flags, startId);
    }
}
