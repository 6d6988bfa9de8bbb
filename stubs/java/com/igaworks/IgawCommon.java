// Stand-in for the ad SDK's common entry point (com.igaworks): logs the app's session calls and
// keeps the reward listener it is given; a reward reaches that listener only when a test calls
// reportReward.
package com.igaworks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igaworks.interfaces.IgawRewardItem;
import com.igaworks.interfaces.IgawRewardItemEventListener;

public class IgawCommon {

    static final String TAG = "IgawCommon";

    private static IgawRewardItemEventListener rewardListener;

    public static void startApplication(Context context) {
        Log.i(TAG, "startApplication");
    }

    public static void startSession(Context context) {
        Log.i(TAG, "startSession");
    }

    public static void endSession() {
        Log.i(TAG, "endSession");
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void setClientRewardEventListener(IgawRewardItemEventListener listener) {
        rewardListener = listener;
    }

    /**
     * Test hook: reports one reward item to the kept listener; when the app confirms it with
     * didGiveRewardItem the listener hears later, on the main thread, that the reward was given,
     * as the SDK first settles it with its own server.
     */
    public static void reportReward(final String campaignKey, final String campaignTitle, final String rtid, final int quantity) {
        final IgawRewardItemEventListener listener = rewardListener;
        if (listener == null) {
            return;
        }
        IgawRewardItem item = new IgawRewardItem() {
            public String getCampaignKey() { return campaignKey; }
            public String getCampaignTitle() { return campaignTitle; }
            public String getRTID() { return rtid; }
            public int getRewardQuantity() { return quantity; }
            public void didGiveRewardItem() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // The result is always a success here; the SDK's own answer can report
                        // failure.
                        listener.onDidGiveRewardItemResult(true, "reward given", 0, rtid);
                    }
                });
            }
        };
        // The showcase is always available with no fail reason here; the SDK can report otherwise.
        listener.onGetRewardInfo(true, "", new IgawRewardItem[] { item });
    }
}
