// Stand-in for the ad SDK's event tracking (com.igaworks.adbrix): logs each first-time event.
package com.igaworks.adbrix;

import android.util.Log;

public class IgawAdbrix {

    public static void firstTimeExperience(String name) {
        // Only logged here; no event is sent.
        Log.i("IgawAdbrix", "firstTimeExperience " + name);
    }
}
