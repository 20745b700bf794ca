package com.valrera.android.sdk.mediation.msdk.adnadapter.gdt;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/**
 * GDT interstitial state for the custom network: the last GDT ad that filled and the last that had
 * no fill, used for bidding loss notices. No loader sets them in this build, so the getters
 * return null until one does.
 */
public class GdtCustomerInterstitial {

    private static UnifiedInterstitialAD filledAd;
    private static UnifiedInterstitialAD emptyAd;

    public static UnifiedInterstitialAD getFilledInterAd() {
        return filledAd;
    }

    public static UnifiedInterstitialAD getEmptyInterAd() {
        return emptyAd;
    }
}
