/*
 * Manages one rewarded-video ad slot through the mediation SDK's ATRewardVideoAd, which is created
 * on the first load or show and kept in one shared instance. Each load tags the request with the
 * phone ID and a fresh hashed custom-data string, registers the custom adapter config, then calls
 * load. onAdLoadStart records when a load cycle began, so the loaded callback can report the
 * elapsed time. Every show, load or clear replaces the ad's listener with a new one that captures
 * that call's AdData and show listener, so callbacks report to whoever set the listener last. When
 * show finds no ready ad, it builds the listener with isPlay set, so the loaded callback shows the
 * ad; closing an ad starts the next load at once.
 */
package com.valrera.android.sdk.mediation.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.patch.PatchHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ATADRewardManager implements IAdVideoService {
    /**
     * Shared instance, created by getInstance on its first call.
     */
    private static ATADRewardManager adManager;

    /**
     * Stays null until the first loadRewardAd(Activity, AdData) or showRewardedVideo call, which
     * builds it with the first reward placement ID; checkAdStatus and preLoad do nothing while it
     * is null.
     */
    private ATRewardVideoAd mRewardVideoAd;

    /**
     * Start time in milliseconds of the current load cycle, with 0 meaning none is running.
     * Example: a start at 1000 and another at 1500 keep 1000, and a load that completes at 3200
     * reports 2200.
     */
    private volatile long loadStart = 0;


    public static ATADRewardManager getInstance() {
        if (adManager == null) {
            adManager = new ATADRewardManager();
        }
        return adManager;
    }

    /**
     * On first use this builds the ad with a listener that has no show listener and isPlay false,
     * so the load never shows the ad. Later calls reload only when no ad is ready, and leave a
     * ready ad untouched.
     */
    public void loadRewardAd(Activity activity, final AdData adData) {
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(activity, ATAdID.getRewardAdId());
            setListner(false, adData, null);
            loadRewardAd();
            onAdLoadStart();
        } else if (!mRewardVideoAd.isAdReady()) {
            loadRewardAd();
            onAdLoadStart();
        }

    }

    private void loadRewardAd() {
        // Hashing the phone ID, the current time, the video type and a random UUID gives each load
        // request a different custom-data value, even within the same millisecond.
        String userCustomData = UtilsHelper.md5(UnityNative.getPhoneID() + System.currentTimeMillis() + getVideoType() + UUID.randomUUID().toString());

        Map<String, Object> localMap = new HashMap<String, Object>();
        localMap.put("user_id", UnityNative.getPhoneID());
        localMap.put("user_custom_data", userCustomData);
        // Extras are set before load so that they apply to this request.
        mRewardVideoAd.setLocalExtra(localMap);

        // A failure here is caught inside setCustomConfig, so load still runs.
        ATCustomAdapterUtil.setCustomConfig(ATCustomAdapterUtil.CUSTOM_ADAPTER_REWARD);
        mRewardVideoAd.load();
    }

    /**
     * synchronized makes the check-and-set of loadStart atomic; the LOAD_START event is sent on
     * every call, even when a timer is already running.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    /**
     * isPlay true makes the next loaded callback show the ad. adData and listner may both be null,
     * as clearPlay passes them.
     */
    private void setListner(final boolean isPlay, final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        //Set RewardVideo ad listener
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            // Lets only the first click after a play start send the click event;
            // onRewardedVideoAdPlayStart resets it for each play.
            private volatile boolean hasClick;

            //Be called when the ad is successfully loaded.
            @Override
            public void onRewardedVideoAdLoaded() {
                // The auto-show needs the main activity to still be alive; otherwise the ad stays
                // loaded. showRewardedVideo then finds the ad ready and installs a listener with
                // isPlay false, so later loads don't show again.
                if (isPlay) {
                    if (AdVideoHelper.mainActivity.get() != null) {
                        showRewardedVideo(AdVideoHelper.mainActivity.get(), adData, listner);
                    }
                }
                UnityNative.OnEvent("ADLOAD_REWARD_TIME:"
                        + ATAdID.getRewardAdId() + ":" + (System.currentTimeMillis() - loadStart));
                loadStart = 0;
                UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");
            }

            //Callback that the ad fails to load. adError includes error information
            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                if (listner != null) {
                    listner.error(adError.getCode(), adData);
                }
                // For codes that isMindError rejects, loadStart keeps the earlier start, so a
                // later successful load is timed from the first attempt.
                if (XSAdSdk.isMindError(adError.getCode())) {
                    loadStart = 0;
                }
            }

            //Be called when an ad is played.
            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                hasClick = false;
                AdVideoHelper.getInstance().onVideoPlay(entity.getEcpm());
                // This starts the timer at play start, so the reload from onRewardedVideoAdClosed,
                // which skips onAdLoadStart, is timed from when this play began.
                onAdLoadStart();
                //The ad starts playing
                if (listner != null) {
                    // Records which network placement served the ad; the eCPM is stored as the bid
                    // only for header-bidding sources.
                    adData.setAdSourceId(entity.getNetworkPlacementId());
                    if (entity.isHeaderBiddingAdsource() == 1) {
                        adData.setBidding(entity.getEcpm() + "");
                    }
                    listner.startPlay(adData);
                }
            }

            //Callback that the ad is playing end.
            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                //The ad finishes playing
                if (listner != null) {
                    if (adData != null) {
                        // Only marks completion on adData; the reward itself is reported on close.
                        adData.setComplete(true);
                    }
                }
            }

            //Callback playback error, the video is not played, and the ad needs to be reloaded
            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                if (listner != null) {
                    listner.error(adError.getCode(), adData);
                }
            }

            //Callback that the end card was closed
            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                //The ad finishes playing
                if (listner != null) {
                    // The reward is passed as true, and adData carries the complete flag set at
                    // play end.
                    listner.reward(true, adData);
                }
                // Starts the next load straight after close, so an ad may be ready for the next
                // show.
                loadRewardAd();
            }

            //Callback ad click
            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                // This patch action fires on every click, while the click event below is
                // deduplicated by hasClick.
                PatchHelper.getInstance().onPatchAction("onRewardClick");
                if (!hasClick) {
                    hasClick = true;
                    if (adData != null) {
                        UnityNative.OnEvent(getVideoType() + "_ADS_CLICK:" + adData.getAdSourceId());
                    }
                }
            }

            //Callback reward event
            @Override
            public void onReward(ATAdInfo entity) {
            }
        });
    }


    /**
     * A ready ad is shown at once with a listener that won't auto-show. Otherwise this installs an
     * auto-show listener, starts a load and sends LOAD_SHOW, and the ad is shown from
     * onRewardedVideoAdLoaded.
     */
    public void showRewardedVideo(Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(activity, ATAdID.getRewardAdId());
        }
        if (mRewardVideoAd.isAdReady()) {
            setListner(false, adData, listner);
            mRewardVideoAd.show(activity);
        } else {
            setListner(true, adData, listner);
            loadRewardAd();
            onAdLoadStart();
            UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW");
        }
    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listener) {
        showRewardedVideo(activity, adData, listener);
    }

    @Override
    public AdStatusInfo checkAdStatus() {
        if (mRewardVideoAd != null) {
            // Wraps the SDK's status; the method returns null when no ad object exists yet.
            return new AdStatusInfo(mRewardVideoAd.checkAdStatus());
        }
        return null;
    }

    @Override
    public void clearPlay() {
        // The replacement listener holds no AdData or show listener, so callbacks stop reaching
        // the earlier caller.
        setListner(false, null, null);
    }

    @Override
    public void preLoad() {
        // clearPlay runs first, dropping any pending auto-show so that this preload cannot display
        // the ad.
        if (mRewardVideoAd != null) {
            clearPlay();
            loadRewardAd();
            onAdLoadStart();
        }
    }

    @Override
    public String getVideoType() {
        // Used as the prefix of every analytics event name and as part of the custom-data hash.
        return "Reward1";
    }
}
