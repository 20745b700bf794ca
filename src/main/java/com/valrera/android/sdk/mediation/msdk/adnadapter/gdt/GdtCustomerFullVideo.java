package com.valrera.android.sdk.mediation.msdk.adnadapter.gdt;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/**
 * GDT full-screen video state for the custom network: the last GDT ad that filled and the last
 * that had no fill, used for bidding win/loss notices. No loader sets them in this build, so the
 * getters return null until one does.
 */
public class GdtCustomerFullVideo {

    private static UnifiedInterstitialAD filledAd;
    private static UnifiedInterstitialAD emptyAd;

    public static UnifiedInterstitialAD getFilledFullAd() {
        return filledAd;
    }

    public static UnifiedInterstitialAD getEmptyFullAd() {
        return emptyAd;
    }
}
