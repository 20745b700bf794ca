/*
 * Manages one shared ATInterstitial for the full-screen video slot. It loads the ad ahead of time,
 * shows it right away if one is ready, or loads it and shows it once the load finishes. Each load
 * or show call installs a new listener through setListner. That listener passes failures, show
 * start, close (as a reward) and video errors to the caller's callback, sends UnityNative events
 * and reloads after a close. The shared loadStart field holds when the pending load began, so the
 * loaded callback can report how long the load took.
 */
package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.patch.PatchHelper;

public class ATADFullManager implements IAdVideoService {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static ATADFullManager adManager;
    /**
     * Bound to the activity passed to the first load or show call, then reused. setListner
     * dereferences it, so it must exist before setListner runs.
     */
    private ATInterstitial mInterstitialAd;

    public static ATADFullManager getInstance() {
        if (adManager == null) {
            adManager = new ATADFullManager();
        }
        return adManager;
    }

    /**
     * On the first call this creates the ad and attaches a listener with no caller callback and
     * isPlay false, so a finished load is only cached. Later calls reload only when no ad is
     * ready, and do nothing otherwise.
     */
    public void loadRewardAd(Activity activity, AdData adData) {


        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, ATAdID.getFullAdId());
            setListner(false, adData, null);
            // The custom adapter config is set before every load call in this class.
            ATCustomAdapterUtil.setCustomConfig(ATCustomAdapterUtil.CUSTOM_ADAPTER_INTER);
            mInterstitialAd.load();

            onAdLoadStart();
            return;
        }

        if (!mInterstitialAd.isAdReady()) {
            ATCustomAdapterUtil.setCustomConfig(ATCustomAdapterUtil.CUSTOM_ADAPTER_INTER);
            mInterstitialAd.load();

            onAdLoadStart();
        }
    }


    /**
     * Holds the epoch millis of the first load start that no loaded callback has answered yet, and
     * 0 means none is pending. Example: a load starts at 1000 and a repeat start at 1500 keeps
     * 1000, so a load finishing at 4000 reports 3000.
     */
    private volatile long loadStart = 0;

    /**
     * Synchronized so the check and set of loadStart happen as one step. Only the first start
     * after a reset records a time, but every call sends the event.
     */
    private synchronized void onAdLoadStart(){
        if (loadStart == 0){
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    /**
     * Each call replaces the whole listener, so only the latest adData and listner get callbacks.
     * isPlay true means the ad is shown as soon as the load completes.
     */
    private void setListner(boolean isPlay, AdData adData, XSAdSdk.OnAdShowListner listner) {
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            // Scoped to one listener and cleared on each show, so the click event is sent at most
            // once per show.
            private volatile boolean hasClick;

            @Override
            public void onInterstitialAdLoaded() {

                // If no main activity is available, the loaded ad stays cached for a later show.
                if (isPlay && AdVideoHelper.mainActivity.get() != null) {
                    showFullVideo(AdVideoHelper.mainActivity.get(), adData, listner);
                }

                UnityNative.OnEvent("ADLOAD_FULL_TIME:"+ ATAdID.getFullAdId() +":" + (System.currentTimeMillis() - loadStart));
                loadStart = 0;
                UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if (listner != null) {
                    listner.error(adError.getCode(), adData);
                }

                // loadStart is reset only for codes accepted by isMindError. For other failures
                // the start time is kept, so a retry's loaded event measures from the first
                // attempt.
                if (XSAdSdk.isMindError(adError.getCode())){
                    loadStart = 0;
                }

            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                // The patch action fires on every click, but the event fires only on the first.
                PatchHelper.getInstance().onPatchAction("onRewardClick");
                if (!hasClick) {
                    hasClick = true;
                    if (adData != null) {
                        UnityNative.OnEvent(getVideoType() + "_ADS_CLICK:" + adData.getAdSourceId());
                    }
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                hasClick = false;
                AdVideoHelper.getInstance().onVideoPlay(atAdInfo.getEcpm());
                // The reload issued on close does not call onAdLoadStart, so its loaded event is
                // timed from this show.
                onAdLoadStart();
                if (listner != null) {
                    // Assumes adData is non-null whenever a listner is given.
                    adData.setAdSourceId(atAdInfo.getNetworkPlacementId());

                    // The bid price is recorded only when the source reports header bidding, with
                    // flag 1.
                    if (atAdInfo.isHeaderBiddingAdsource() == 1){
                        adData.setBidding(atAdInfo.getEcpm() + "");
                    }

                    listner.startPlay(adData);
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                if (listner != null) {
                    // Every close is reported as rewarded. Whether the video finished is recorded
                    // separately through setComplete in onInterstitialAdVideoEnd.
                    listner.reward(true, adData);
                }
                ATCustomAdapterUtil.setCustomConfig(ATCustomAdapterUtil.CUSTOM_ADAPTER_INTER);
                // Reloads so the next show finds a ready ad. The same listener stays attached,
                // with this show's adData and listner.
                mInterstitialAd.load();

            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                if (listner != null && adData != null) {
                    adData.setComplete(true);
                }
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                if (listner != null) {
                    listner.error(adError.getCode(), adData);
                }
            }
        });
    }


    /**
     * When an ad is ready, it is shown with a non-replaying listener. Otherwise an isPlay listener
     * is installed and a load starts, and its loaded callback calls this method again, which then
     * finds the ad ready and shows it.
     */
    public void showFullVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, ATAdID.getFullAdId());
        }

        if (mInterstitialAd.isAdReady()) {
            setListner(false, adData, listner);
            mInterstitialAd.show(activity);
            return;
        }

        setListner(true, adData, listner);

        ATCustomAdapterUtil.setCustomConfig(ATCustomAdapterUtil.CUSTOM_ADAPTER_INTER);
        mInterstitialAd.load();

        onAdLoadStart();
        UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW");
    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showFullVideo(activity, adData, listner);
    }

    @Override
    public AdStatusInfo checkAdStatus() {
        if (mInterstitialAd != null) {
            return new AdStatusInfo(mInterstitialAd.checkAdStatus());
        }

        // Null until a load or show call has created the ad.
        return null;
    }

    @Override
    public void clearPlay() {
        // Detaches the caller. The new listener has no adData or callback, so later callbacks only
        // send events and reload.
        setListner(false, null, null);
    }

    @Override
    public void preLoad() {
        // Does nothing until a load or show call has created the ad.
        if (mInterstitialAd != null) {
            clearPlay();
            ATCustomAdapterUtil.setCustomConfig(ATCustomAdapterUtil.CUSTOM_ADAPTER_INTER);
            mInterstitialAd.load();

            onAdLoadStart();
        }
    }

    @Override
    public String getVideoType() {
        return "Full1";
    }


}
