package com.valrera.android.sdk.mediation.msdk.adnadapter.gdt;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/**
 * Custom-network interstitial loader for the mediation SDK, backed by a GDT UnifiedInterstitialAD. It
 * keeps the last GDT ad that filled and the last that had no fill, which the managers use for
 * bidding win/loss notices.
 */
public class GdtCustomerInterstitial extends MediationCustomInterstitialLoader implements GdtInterstitialLoad.Loader {

    /**
     * Static and shared by every instance; each result overwrites the last one of its kind, e.g.
     * after two empty loads only the second is kept.
     */
    private static UnifiedInterstitialAD filledAd;
    private static UnifiedInterstitialAD emptyAd;

    @Override
    public void load(Context context, AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        // Filled ads go to filledAd and empty ones to emptyAd. No slot is ever cleared, so an
        // older ad can remain.
        GdtInterstitialLoad.load(this, context, serviceConfig.getADNNetworkSlotId(), (ad, filled) -> {
            if (filled) {
                filledAd = ad;
            } else {
                emptyAd = ad;
            }
        });
    }

    /**
     * Null until a load has filled.
     */
    public static UnifiedInterstitialAD getFilledInterAd() {
        return filledAd;
    }

    /**
     * Null until a load has ended without a fill.
     */
    public static UnifiedInterstitialAD getEmptyInterAd() {
        return emptyAd;
    }
}
