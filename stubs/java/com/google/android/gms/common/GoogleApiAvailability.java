// Stand-in for the Play services availability check (play-services-base): the real check asks the
// device for an installed Play services app, which this device has not. Here services always count
// as available (status 0), so there is never an error to resolve.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    public boolean isUserResolvableError(int statusCode) {
        // Always false here; the real one is true for, say, missing or outdated services.
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int statusCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Play services error " + statusCode).create();
    }
}
