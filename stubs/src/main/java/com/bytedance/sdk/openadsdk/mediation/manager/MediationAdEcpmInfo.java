// Stand-in for the CSJ/GroMore SDK: eCPM, bidding type and slot id of a shown ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationAdEcpmInfo {
    String getEcpm();

    int getReqBiddingType();

    String getSlotId();
}
