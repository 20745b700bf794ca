// Stand-in for the CSJ/GroMore SDK: base of a custom-network banner loader; records the load outcome.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomLoader;

public abstract class MediationCustomBannerLoader extends MediationCustomLoader {
    public abstract View getAdView();

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /**
     * These do nothing here; GroMore forwards the banner events.
     */
    public void callBannerAdShow() {
    }

    public void callBannerAdClosed() {
    }

    public void callBannerAdClick() {
    }
}
