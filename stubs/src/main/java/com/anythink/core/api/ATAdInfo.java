// Stand-in for the TopOn SDK: info on a shown ad (placement, fixed eCPM, header bidding).
package com.anythink.core.api;

public class ATAdInfo {
    /** eCPM of every stand-in ad, in yuan. */
    private static final double ECPM = 13.5;
    private final String networkPlacementId;

    public ATAdInfo(String networkPlacementId) {
        this.networkPlacementId = networkPlacementId;
    }

    public double getEcpm() {
        return ECPM;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    /**
     * Always 1 here, whatever the ad source; TopOn reports it per source.
     */
    public int isHeaderBiddingAdsource() {
        return 1;
    }
}
