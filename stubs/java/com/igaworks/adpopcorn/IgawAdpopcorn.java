// Stand-in for the ad SDK's offerwall (com.igaworks.adpopcorn): opening the offerwall is only
// logged (nothing starts); the event listener it is given is kept.
package com.igaworks.adpopcorn;

import android.content.Context;
import android.util.Log;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;

public class IgawAdpopcorn {

    private static IAdPOPcornEventListener eventListener;

    public static void openOfferWall(Context context) {
        Log.i("IgawAdpopcorn", "openOfferWall");
    }

    public static void setEventListener(Context context, IAdPOPcornEventListener listener) {
        // The kept listener is never called here, since no offerwall opens or closes.
        eventListener = listener;
    }
}
