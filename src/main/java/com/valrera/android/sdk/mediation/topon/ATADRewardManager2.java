/*
 * Runs a second rewarded-video slot on the second reward placement, with the same load, show and
 * callback flow and its own ATRewardVideoAd in a separate shared instance. A load sets a hashed
 * custom-data value and the phone ID as local extras, registers the custom adapter config, then
 * requests an ad, and onAdLoadStart times the cycle. Each call to setListner replaces the ad's
 * listener, binding callbacks to that call's AdData and show listener. A show without a ready ad
 * arms auto-show on load, and every close triggers a reload.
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

public class ATADRewardManager2 implements IAdVideoService {
    /**
     * Holds the one instance that getInstance builds on demand.
     */
    private static ATADRewardManager2 adManager;

    /**
     * Built on the first load or show with the second reward placement ID, and null before that.
     */
    private ATRewardVideoAd mRewardVideoAd;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ATADRewardManager2() {

    }

    /**
     * Millisecond start of the running load cycle, 0 when idle. Example: starts at 2000 and 2600
     * keep 2000, and a load finished at 5000 reports 3000.
     */
    private volatile long loadStart = 0;

    public static ATADRewardManager2 getInstance() {
        if (adManager == null) {
            adManager = new ATADRewardManager2();
        }
        return adManager;
    }

    /**
     * The first call creates the ad and a listener that never auto-shows. Later calls load again
     * only if no ad is ready yet.
     */
    public void loadRewardAd(Activity activity, final AdData adData) {
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(activity, ATAdID.getReward2AdId());
            setListner(false, adData, null);
            loadRewardAd();
            onAdLoadStart();
        } else if (!mRewardVideoAd.isAdReady()) {
            loadRewardAd();
            onAdLoadStart();
        }
    }

    private void loadRewardAd() {
        // The MD5 input mixes phone ID, time, type and a random UUID, so no two loads share a
        // value.
        String userCustomData = UtilsHelper.md5(UnityNative.getPhoneID() + System.currentTimeMillis() + getVideoType() + UUID.randomUUID().toString());

        Map<String, Object> localMap = new HashMap<String, Object>();
        localMap.put("user_id", UnityNative.getPhoneID());
        localMap.put("user_custom_data", userCustomData);
        // Extras must be on the ad before load to go with this request.
        mRewardVideoAd.setLocalExtra(localMap);

        // Registers the rewarded adapter config with real-time bidding each time; errors are
        // handled inside setCustomConfig.
        ATCustomAdapterUtil.setCustomConfig(ATCustomAdapterUtil.CUSTOM_ADAPTER_REWARD);
        mRewardVideoAd.load();
    }

    /**
     * The lock keeps the check-and-set of loadStart atomic; a LOAD_START event goes out each time,
     * timer running or not.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    /**
     * With isPlay true, the loaded callback shows the ad. Null adData and listner come from
     * clearPlay, and the new listener overrides the old one.
     */
    private void setListner(final boolean isPlay, final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        //Set RewardVideo ad listener
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            // Gates the click event to once per play; reset when a play starts.
            private volatile boolean hasClick;

            //Be called when the ad is successfully loaded.
            @Override
            public void onRewardedVideoAdLoaded() {
                // Shows only if a show was pending and the main activity still exists; the nested
                // showRewardedVideo sees a ready ad and sets a non-auto-show listener.
                if (isPlay) {
                    if (AdVideoHelper.mainActivity.get() != null) {
                        showRewardedVideo(AdVideoHelper.mainActivity.get(), adData, listner);
                    }
                }
                UnityNative.OnEvent("ADLOAD_REWARD_TIME:"
                        + ATAdID.getReward2AdId() + ":" + (System.currentTimeMillis() - loadStart));
                loadStart = 0;
                UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");
            }

            //Callback that the ad fails to load. adError includes error information
            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                if (listner != null) {
                    listner.error(adError.getCode(), adData);
                }
                // Other error codes keep loadStart, so the next successful load reports time from
                // the earlier start.
                if (XSAdSdk.isMindError(adError.getCode())) {
                    loadStart = 0;
                }
            }

            //Be called when an ad is played.
            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                hasClick = false;
                AdVideoHelper.getInstance().onVideoPlay(entity.getEcpm());
                // Starts timing here, so the reload begun on close, which does not call
                // onAdLoadStart, is measured from this play start.
                onAdLoadStart();
                //The ad starts playing
                if (listner != null) {
                    // Notes the serving network placement, and the eCPM as the bid only when it is
                    // a header-bidding source, before startPlay.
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
                        // Sets the complete flag that reward() later carries to the caller.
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
                    // reward is called with true on every close while a show listener is set.
                    listner.reward(true, adData);
                }
                // Reloads straight after close so the next show can find an ad ready.
                loadRewardAd();
            }

            //Callback ad click
            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                // Fires on each click; only the first click per play sends the event below.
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
     * Shows directly when ready; otherwise arms auto-show, loads, and sends LOAD_SHOW, and the
     * show then happens in onRewardedVideoAdLoaded.
     */
    public void showRewardedVideo(Activity activity, final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(activity, ATAdID.getReward2AdId());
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
            // Wraps the SDK status; the method gives null before the ad exists.
            return new AdStatusInfo(mRewardVideoAd.checkAdStatus());
        }
        return null;
    }

    @Override
    public void clearPlay() {
        // Detaches the previous caller's AdData and listener from all later callbacks.
        setListner(false, null, null);
    }

    @Override
    public void preLoad() {
        // Preloads only once the ad exists, clearing any pending auto-show first.
        if (mRewardVideoAd != null) {
            clearPlay();
            loadRewardAd();
            onAdLoadStart();
        }
    }

    @Override
    public String getVideoType() {
        // Prefixes this slot's event names and feeds the custom-data hash.
        return "Reward2";
    }
}
