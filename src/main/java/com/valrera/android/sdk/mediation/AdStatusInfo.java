package com.valrera.android.sdk.mediation;

import com.anythink.core.api.ATAdStatusInfo;

/**
 * State of one video slot: whether an ad is ready, whether a load is running, and the best price
 * known for the ready ad (0 when unknown).
 */
public class AdStatusInfo {
    private final boolean ready;
    private final boolean loading;
    private final double price;

    public AdStatusInfo(ATAdStatusInfo info) {
        // TopOn's status carries no price, so it is 0, meaning unknown.
        this(info.isReady(), info.isLoading(), 0);
    }

    public AdStatusInfo(boolean ready, boolean loading, double price) {
        this.ready = ready;
        this.loading = loading;
        this.price = price;
    }

    public boolean isReady() {
        return ready;
    }

    public double getPrice() {
        return price;
    }
}
