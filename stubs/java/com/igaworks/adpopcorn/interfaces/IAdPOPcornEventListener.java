// Stand-in for the ad SDK's offerwall event listener (com.igaworks.adpopcorn.interfaces).
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornEventListener {

    void OnClosedOfferWallPage();
}
