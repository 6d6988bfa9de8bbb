// Stand-in for the ad SDK's reward listener (com.igaworks.interfaces).
package com.igaworks.interfaces;

public interface IgawRewardItemEventListener {

    void onGetRewardInfo(boolean availableShowCase, String failReason, IgawRewardItem[] igawRewardItems);

    void onDidGiveRewardItemResult(boolean isSucceed, String description, int location, String RTID);
}
