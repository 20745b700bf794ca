/*
 * Adapts the qq.e UnifiedBannerView to the mediation SDK's custom banner loader. load posts view
 * creation to the main thread, and the view's listener turns banner events into load-result, show,
 * click and close callbacks. The banner view field is the only shared state: load sets it and
 * onDestroy clears it, both on the main thread, and getAdView reads it. In bidding mode a
 * successful load reports the view's eCPM; otherwise it reports a plain success.
 */
package com.valrera.android.sdk.mediation.msdk.adnadapter.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner.MediationCustomBannerLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.valrera.android.sdk.mediation.msdk.adnadapter.Const;

public class GdtCustomerBanner extends MediationCustomBannerLoader {

    private final static String TAG = "GdtCustomerBanner";

    private UnifiedBannerView mUnifiedBannerView;

    /**
     * banner
     *
     * @param context
     * @param adSlot
     * @param serviceConfig
     */
    @Override
    public void load(Context context, AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        // Loading runs on the main thread, where the view is built; the outcome is reported only
        // through the listener callbacks.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The banner view constructor takes an Activity. Any other Context fails the load
                // at once with Const.LOAD_ERROR, and no view is built.
                if (context instanceof Activity) {
                    mUnifiedBannerView = new UnifiedBannerView(((Activity) context), serviceConfig.getADNNetworkSlotId(), new UnifiedBannerADListener() {
                        @Override
                        public void onNoAD(AdError adError) {
                            // A null error must still be reported as a failure, so it falls back
                            // to Const.LOAD_ERROR with a fixed message. Otherwise the network's
                            // own code and message pass through.
                            if (adError != null) {
                                callLoadFail(adError.getErrorCode(), adError.getErrorMsg());
                            } else {
                                callLoadFail(Const.LOAD_ERROR, "no ad");
                            }
                        }

                        @Override
                        public void onADReceive() {
                            // Only the bidding path attaches a price. Non-bidding loads report
                            // success without one.
                            if (isBidding()) {
                                double ecpm = mUnifiedBannerView.getECPM();
                                // A negative eCPM is clamped to zero before it is reported. For
                                // example, getECPM returning -1 reports 0.0, while 150 passes
                                // through as 150.0.
                                if (ecpm < 0) {
                                    ecpm = 0;
                                }
                                Log.e(TAG, "ecpm:" + ecpm);
                                callLoadSuccess(ecpm);
                            } else {
                                callLoadSuccess();
                            }
                        }

                        // Exposure, close and click each map to one loader banner callback.
                        // Leaving the application reports nothing.
                        @Override
                        public void onADExposure() {
                            callBannerAdShow();
                        }

                        @Override
                        public void onADClosed() {
                            callBannerAdClosed();
                        }

                        @Override
                        public void onADClicked() {
                            callBannerAdClick();
                        }

                        @Override
                        public void onADLeftApplication() {

                        }
                    });
                    // The refresh interval is set before loadAD so that the setting applies to
                    // this request.
                    mUnifiedBannerView.setRefresh(0);
                    mUnifiedBannerView.loadAD();
                } else {
                    callLoadFail(Const.LOAD_ERROR, "context is not Activity");
                }
            }
        });
    }

    @Override
    public View getAdView() {
        // Null until the main thread has built the view, and null again after onDestroy has run.
        return mUnifiedBannerView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is destroyed on the main thread as well and the field cleared, so later
        // getAdView calls return null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Because of the null check, a repeated onDestroy, or one that runs when no view
                // was ever built, does nothing.
                if (mUnifiedBannerView != null) {
                    mUnifiedBannerView.destroy();
                    mUnifiedBannerView = null;
                }
            }
        });
    }

    public boolean isBidding() {
        // Bidding is recognised only when the type is exactly 1. Any other value takes the
        // non-bidding branch in onADReceive.
        return getBiddingType() == 1;
    }
}
