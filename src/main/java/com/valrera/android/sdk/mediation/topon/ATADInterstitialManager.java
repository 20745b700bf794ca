/*
 * Runs the same load-then-show flow as the full-screen manager, for the interstitial placement
 * from ATAdID.getInterAdId. The ATInterstitial is created lazily and shared by every call, and
 * each load or show replaces its listener through setListner. This class has no load-time
 * measurement and no click handling, and it sends fixed INTER_ events through UnityNative. A show
 * is reported to the caller through adShow, and a close through reward followed by a reload.
 */
package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdInterService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

public class ATADInterstitialManager implements IAdInterService {

    private String TAG = "ad_store";
    private static ATADInterstitialManager adManager;
    /**
     * Created with the activity from the first load or show call and reused after that. setListner
     * needs it to be non-null.
     */
    private ATInterstitial mInterstitialAd;

    public static ATADInterstitialManager getInstance(){
        if (adManager == null){
            adManager = new ATADInterstitialManager();
        }
        return adManager;
    }

    /**
     * The first call creates the ad and loads it with no caller callback, so the result is only
     * cached. Later calls reload only when no ad is ready.
     */
    public void loadRewardAd(Activity activity, AdData adData){
        if (mInterstitialAd == null){
            mInterstitialAd = new ATInterstitial(activity, ATAdID.getInterAdId());
            setListner(false, adData, null);
            ATCustomAdapterUtil.setCustomConfig(ATCustomAdapterUtil.CUSTOM_ADAPTER_INTER);
            mInterstitialAd.load();
            onLoadStart();
            return;
        }

        if (!mInterstitialAd.isAdReady()){
            ATCustomAdapterUtil.setCustomConfig(ATCustomAdapterUtil.CUSTOM_ADAPTER_INTER);
            mInterstitialAd.load();
            onLoadStart();
        }
    }

    /**
     * Only sends the event and records no timing.
     */
    private void onLoadStart(){
        UnityNative.OnEvent("INTER_LOAD_START");
    }

    /**
     * Replaces any earlier listener, so callbacks go only to the latest adData and listner. With
     * isPlay true the ad is shown as soon as it loads.
     */
    private void setListner(boolean isPlay, AdData adData, XSAdSdk.OnAdShowListner listner){
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {

                if(isPlay){
                    // Without a main activity the loaded ad is kept for the next show call.
                    if (AdVideoHelper.mainActivity.get() != null){
                        showInterstitial(AdVideoHelper.mainActivity.get(), adData, listner);
                    }
                }

                UnityNative.OnEvent("INTER_LOAD_OVER");
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if (listner != null){
                    listner.error(adError.getCode(), adData);
                }
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                onLoadStart();
                if (listner != null){
                    // A null atAdInfo skips the source and bid fields but still reports the show.
                    // adData must be non-null whenever listner is set.
                    if (atAdInfo != null){
                        adData.setAdSourceId(atAdInfo.getNetworkPlacementId());
                        // The bid price is stored only for header-bidding sources, flagged 1.
                        if (atAdInfo.isHeaderBiddingAdsource() == 1){
                            adData.setBidding(atAdInfo.getEcpm() + "");
                        }
                    }

                    listner.adShow(adData);
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                if (listner != null){
                    // Every close counts as rewarded, and the reload that follows keeps this
                    // listener attached.
                    listner.reward(true, adData);
                }
                ATCustomAdapterUtil.setCustomConfig(ATCustomAdapterUtil.CUSTOM_ADAPTER_INTER);
                mInterstitialAd.load();
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                if (listner != null){
                    listner.error(adError.getCode(), adData);
                }
            }
        });
    }

    /**
     * A ready ad is shown at once. Otherwise a load starts with an isPlay listener, and its loaded
     * callback calls this method again to show the ad.
     */
    public void showInterstitial(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner){
        if (mInterstitialAd == null){
            mInterstitialAd = new ATInterstitial(activity, ATAdID.getInterAdId());
        }

        if (mInterstitialAd.isAdReady()){
            setListner(false, adData, listner);
            mInterstitialAd.show(activity);
            return;
        }

        setListner(true, adData, listner);

        ATCustomAdapterUtil.setCustomConfig(ATCustomAdapterUtil.CUSTOM_ADAPTER_INTER);
        mInterstitialAd.load();

        onLoadStart();
        // Marks a show request that had to wait for a load.
        UnityNative.OnEvent("INTER_LOAD_SHOW");
    }

    @Override
    public void show(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showInterstitial(activity, adData, listner);
    }
}
