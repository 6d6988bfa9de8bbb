// Stand-in for the ad SDK's offerwall styling (com.igaworks.adpopcorn.style): the offerwall is
// never drawn here, so the style calls are only logged.
package com.igaworks.adpopcorn.style;

import android.util.Log;

public class ApStyleManager {

    private static final String TAG = "ApStyleManager";

    /** A blue colour (ARGB). */
    public static final int BLUE_THEME = 0xFF1E88E5;

    public static void setThemeColor(int color) {
        Log.i(TAG, "setThemeColor " + color);
    }

    public static void setOfferwallTitle(String title) {
        Log.i(TAG, "setOfferwallTitle " + title);
    }

    public static void setTextThemeColor(int color) {
        Log.i(TAG, "setTextThemeColor " + color);
    }

    public static void setRewardThemeColor(int color) {
        Log.i(TAG, "setRewardThemeColor " + color);
    }

    public static void setRewardCheckThemeColor(int color) {
        Log.i(TAG, "setRewardCheckThemeColor " + color);
    }

    public static void setOfferwallTitleColor(int color) {
        Log.i(TAG, "setOfferwallTitleColor " + color);
    }
}
