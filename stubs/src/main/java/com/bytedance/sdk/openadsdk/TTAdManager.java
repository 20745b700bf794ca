// Stand-in for the CSJ/GroMore SDK: makes loaders whose loads succeed on the main looper with a ready ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    TTAdManager() {
    }

    /**
     * Loads never fail: each succeeds next main-looper turn, reading only the slot's code id and
     * ignoring the splash timeout.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeoutMs) {
                post(() -> {
                    listener.onSplashLoadSuccess();
                    listener.onSplashRenderSuccess(new CSJSplashAd());
                });
            }

            @Override
            public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
                post(() -> {
                    TTFullScreenVideoAd ad = new TTFullScreenVideoAd(adSlot.codeId);
                    listener.onFullScreenVideoAdLoad(ad);
                    listener.onFullScreenVideoCached();
                    listener.onFullScreenVideoCached(ad);
                });
            }

            @Override
            public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                post(() -> {
                    TTRewardVideoAd ad = new TTRewardVideoAd(adSlot.codeId);
                    listener.onRewardVideoAdLoad(ad);
                    listener.onRewardVideoCached();
                    listener.onRewardVideoCached(ad);
                });
            }
        };
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
