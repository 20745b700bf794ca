// Stand-in for the CSJ/GroMore SDK: mediation options of an ad request.
package com.bytedance.sdk.openadsdk.mediation.ad;

/**
 * Muting and bid notify are stored but never applied here.
 */
public class MediationAdSlot {
    private boolean muted;
    private boolean bidNotify;

    public static class Builder {
        private final MediationAdSlot slot = new MediationAdSlot();

        public Builder setMuted(boolean muted) {
            slot.muted = muted;
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            slot.bidNotify = bidNotify;
            return this;
        }

        public MediationAdSlot build() {
            return slot;
        }
    }
}
