package com.valrera.android.sdk.mediation.msdk.adnadapter.gdt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.valrera.android.sdk.mediation.msdk.adnadapter.Const;
import com.valrera.android.sdk.mediation.msdk.adnadapter.ThreadUtils;

/**
 * The GDT UnifiedInterstitialAD load that the full-video and interstitial loaders share.
 */
class GdtInterstitialLoad {

    private final static String TAG = "GdtInterstitialLoad";

    /** The members of the mediation SDK's custom loaders that the load reports to. */
    interface Loader {
        int getBiddingType();

        void callLoadSuccess(double ecpm);

        void callLoadSuccess();

        void callLoadFail(int code, String msg);
    }

    /** Receives the ad when it filled (filled true) or had no fill (filled false). */
    interface Result {
        void onResult(UnifiedInterstitialAD ad, boolean filled);
    }

    /**
     * Loads one interstitial for slotId. result hears of the ad before loader is told of success
     * or failure.
     */
    static void load(Loader loader, Context context, String slotId, Result result) {
        // Loading runs on the ThreadUtils pool; the outcome is reported only through the listener
        // callbacks.
        ThreadUtils.runOnThreadPool(new Runnable() {
            // Each call makes its own runnable, so each load's listener refers to its own ad.
            private UnifiedInterstitialAD mInterstitialAD;

            @Override
            public void run() {
                // The ad is built from an Activity, so any other Context fails the load with
                // Const.LOAD_ERROR.
                if (context instanceof Activity) {
                    mInterstitialAD = new UnifiedInterstitialAD(((Activity) context), slotId, new UnifiedInterstitialADListener() {
                        @Override
                        public void onADReceive() {
                            // The ad goes to result first, so the caller has recorded it before
                            // the loader reports success.
                            result.onResult(mInterstitialAD, true);
                            // In bidding mode the GDT eCPM is passed as the bid price, with
                            // negative values clamped to 0.
                            if (loader.getBiddingType() == 1) {
                                double ecpm = mInterstitialAD.getECPM();
                                if (ecpm < 0) {
                                    ecpm = 0;
                                }
                                Log.e(TAG, "ecpm:" + ecpm);
                                loader.callLoadSuccess(ecpm);
                            } else {
                                loader.callLoadSuccess();
                            }
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            // The ad goes to result first here as well, so the caller has it
                            // before the failure is reported.
                            result.onResult(mInterstitialAD, false);
                            if (adError != null) {
                                loader.callLoadFail(adError.getErrorCode(), adError.getErrorMsg());
                            } else {
                                loader.callLoadFail(Const.LOAD_ERROR, "no ad");
                            }
                        }
                    });
                    mInterstitialAD.loadAD();
                } else {
                    // No ad is built on this path, so result is never called.
                    loader.callLoadFail(Const.LOAD_ERROR, "context is not Activity");
                }
            }
        });
    }
}
