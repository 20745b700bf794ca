// Stand-in for the CSJ/GroMore SDK: shared base of the custom-network loaders; records the load outcome.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

public abstract class MediationCustomLoader {
    /** Custom networks in this stand-in take part as client bidders. */
    private static final int BIDDING_TYPE = 1;
    /** Null until the load reports, then whether it succeeded. */
    protected Boolean loadSuccess;
    protected double loadEcpm;
    protected int loadErrorCode;
    protected String loadErrorMsg;

    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    public int getBiddingType() {
        return BIDDING_TYPE;
    }

    /**
     * Only records the result; GroMore's version reports it to the mediation.
     */
    public void callLoadSuccess(double ecpm) {
        loadEcpm = ecpm;
        loadSuccess = true;
    }

    public void callLoadSuccess() {
        loadSuccess = true;
    }

    public void callLoadFail(int code, String msg) {
        loadErrorCode = code;
        loadErrorMsg = msg;
        loadSuccess = false;
    }
}
