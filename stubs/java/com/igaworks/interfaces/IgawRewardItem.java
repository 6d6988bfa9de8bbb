// Stand-in for the ad SDK's reward item (com.igaworks.interfaces): one reward reported to the app.
package com.igaworks.interfaces;

public interface IgawRewardItem {

    String getCampaignKey();

    String getCampaignTitle();

    String getRTID();

    int getRewardQuantity();

    void didGiveRewardItem();
}
