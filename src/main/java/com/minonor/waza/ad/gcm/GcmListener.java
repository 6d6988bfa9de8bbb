/*
 * Receives push messages through the Google Cloud Messaging listener service, reads the "message"
 * text from the data bundle, logs the sender and text, and posts a notification that opens
 * MainActivity when tapped. Every message, from a topic or not, goes down the same notification
 * path.
 */
package com.minonor.waza.ad.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.minonor.waza.ad.MainActivity;
import com.minonor.waza.ad.R;
import com.google.android.gms.gcm.GcmListenerService;

public class GcmListener extends GcmListenerService{

    private void showNotification(String message) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent can launch only once, and
        // CLEAR_TOP brings an existing MainActivity forward by removing activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle("GCM Message")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // This is null when the bundle has no "message" key, and that null is passed on as the
        // notification text.
        String message = data.getString("message");

        Log.d("APPLOG", "From: " + from);
        Log.d("APPLOG", "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        // Show notification
        showNotification(message);
    }
}
