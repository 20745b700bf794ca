// Stand-in for the CSJ/GroMore SDK: mediation state of one loaded video ad (ready until shown or destroyed).
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

public class TTMediationManager {
    /** eCPM of every stand-in ad, in fen, as the mediation reports it. */
    static final String ECPM = "1500";
    private final String slotId;
    boolean shown;
    private boolean destroyed;

    TTMediationManager(String slotId) {
        this.slotId = slotId;
    }

    public boolean isReady() {
        return !shown && !destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return new MediationAdEcpmInfo() {
            @Override
            public String getEcpm() {
                return ECPM;
            }

            @Override
            public int getReqBiddingType() {
                // Fixed at 1 here; the real value depends on how the shown ad was bought.
                return 1;
            }

            @Override
            public String getSlotId() {
                return slotId;
            }
        };
    }
}
