package com.valrera.android.sdk.mediation.msdk.adnadapter.gdt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.full.MediationCustomFullVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.valrera.android.sdk.mediation.msdk.adnadapter.Const;
import com.valrera.android.sdk.mediation.msdk.adnadapter.ThreadUtils;

/**
 * Custom-network full-screen video loader for the mediation SDK, backed by a GDT UnifiedInterstitialAD. It
 * keeps the last GDT ad that filled and the last that had no fill, which the managers use for
 * bidding win/loss notices.
 */
public class GdtCustomerFullVideo extends MediationCustomFullVideoLoader {

    private final static String TAG = "GdtCustomerFullVideo";

    private static UnifiedInterstitialAD filledAd;
    private static UnifiedInterstitialAD emptyAd;

    private UnifiedInterstitialAD mInterstitialAD;

    @Override
    public void load(Context context, AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        // Loading runs on the ThreadUtils pool; the outcome is reported only through the listener
        // callbacks.
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // The ad is built from an Activity, so any other Context fails the load with
                // Const.LOAD_ERROR.
                if (context instanceof Activity) {
                    mInterstitialAD = new UnifiedInterstitialAD(((Activity) context), serviceConfig.getADNNetworkSlotId(), new UnifiedInterstitialADListener() {
                        @Override
                        public void onADReceive() {
                            filledAd = mInterstitialAD;
                            // In bidding mode the GDT eCPM is passed as the bid price, with
                            // negative values clamped to 0.
                            if (isBidding()) {
                                double ecpm = mInterstitialAD.getECPM();
                                if (ecpm < 0) {
                                    ecpm = 0;
                                }
                                Log.e(TAG, "ecpm:" + ecpm);
                                callLoadSuccess(ecpm);
                            } else {
                                callLoadSuccess();
                            }
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            emptyAd = mInterstitialAD;
                            if (adError != null) {
                                callLoadFail(adError.getErrorCode(), adError.getErrorMsg());
                            } else {
                                callLoadFail(Const.LOAD_ERROR, "no ad");
                            }
                        }
                    });
                    mInterstitialAD.loadAD();
                } else {
                    callLoadFail(Const.LOAD_ERROR, "context is not Activity");
                }
            }
        });
    }

    /**
     * Only bidding type 1 reports a price; every other value loads without one.
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    public static UnifiedInterstitialAD getFilledFullAd() {
        return filledAd;
    }

    public static UnifiedInterstitialAD getEmptyFullAd() {
        return emptyAd;
    }
}
