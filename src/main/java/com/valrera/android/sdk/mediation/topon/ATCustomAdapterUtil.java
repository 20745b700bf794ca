/*
 * Registers a custom adapter config, keyed by adapter class name, with the SDK, with real-time
 * bidding switched on. The reward managers call it before every load.
 */
package com.valrera.android.sdk.mediation.topon;

import com.anythink.core.api.ATCustomAdapterConfig;
import com.anythink.core.api.ATSDK;
import com.valrera.android.sdk.utils.UnityNative;

public class ATCustomAdapterUtil {
    /**
     * Fully qualified adapter class names, used as keys for setCustomConfig.
     */
    public static final String CUSTOM_ADAPTER_INTER = "com.alex.AlexGromoreInterstitialAdapter";
    public static final String CUSTOM_ADAPTER_SPLASH = "com.alex.AlexGromoreSplashAdapter";
    public static final String CUSTOM_ADAPTER_REWARD = "com.alex.AlexGromoreRewardedVideoAdapter";

    public static void setCustomConfig(String adapter) {
        try {

            ATSDK.addCustomAdapterConfig(adapter, new ATCustomAdapterConfig.Builder().
                    realTimeBidSwitch(true).
                    build());
        } catch (Exception e) {
            UnityNative.OnEvent("CUSTOM_ADAPTER_ERROR");
        }
    }
}
