/*
 * Fetches a Google Cloud Messaging registration token on the service's worker thread, sends it to
 * the app server through APIManager, subscribes it to the "global" topic, and records in default
 * shared preferences whether sending succeeded. Whether this succeeds or fails, it then sends a
 * local "registrationComplete" broadcast so that screens waiting on registration can continue.
 */
package com.minonor.waza.ad.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.minonor.waza.ad.R;
import com.minonor.waza.ad.manager.APIManager;

import java.io.IOException;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    /**
     * Each name is prefixed with "/topics/" when subscribing.
     */
    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super("APPLOG");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The sent flag is written only after subscription also succeeds; if subscribing throws,
        // the catch stores false even though the server may already hold the token.
        try {
            // Get registration token
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);

            // Send Token to server
            boolean sent = sendTokenToServer(token);

            // Subscribe to topics
            subscribeTopics(token);

            // Remember whether the token was sent
            sharedPreferences.edit().putBoolean("sentTokenToServer", sent).apply();
        } catch (Exception e) {
            // Remember that the token was not sent
            Log.d("APPLOG", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Notify listeners that registration finished
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private boolean sendTokenToServer(String token) throws Exception {
        // Starts the task and blocks on get() until doInBackground returns, which is allowed here
        // because onHandleIntent already runs off the main thread. The empty String array is
        // ignored, since the task reads its token field.
        return (Boolean) new RegisterTokenTask(token).execute(new String[0]).get();
    }

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    /**
     * A raw AsyncTask whose background step calls APIManager.updateGcmToken with the application
     * context and returns its Boolean.
     */
    class RegisterTokenTask extends AsyncTask{
        Context context;
        String token;

        private RegisterTokenTask(String token){
            context = RegistrationIntentService.this.getApplicationContext();
            this.token = token;
        }

        protected Boolean registerToken(String... tokens) {
            return APIManager.updateGcmToken(context, token);
        }

        protected void logResult(Boolean result){
            Log.i("APPLOG","GCM Registration Token sent");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return registerToken((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result){
            logResult((Boolean)result);
        }
    }

}
