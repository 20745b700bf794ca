/*
 * Manages a second reward video slot with the same load, cache and show flow but its own slot id,
 * event prefix and state. A load arms loading and a 30 s fallback, cached ads go into
 * mRewardVideoAds, and a show either plays a ready ad or records a pending request that the next
 * cached ad fulfils. The instance fields are shared between the caller's thread and SDK callbacks
 * and are not tied to the first slot's manager. After each show the next load is started at once.
 */
package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.msdk.adnadapter.gdt.GdtCustomerReward;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.patch.PatchHelper;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GMADRewardManager2 implements IAdVideoService {

    /**
     * Made by getInstance on the first call and returned unchanged after that.
     */
    private static GMADRewardManager2 adManager;
    private volatile long loadStart = 0;
    private boolean loading;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean waitForPlay = false;
    private AdData adData;
    private XSAdSdk.OnAdShowListner listener;
    /**
     * Ads in arrival order; one leaves when taken for showing, and cleanRewardAd removes it again
     * after close.
     */
    private final List<TTRewardVideoAd> mRewardVideoAds = new ArrayList<>();

    public static GMADRewardManager2 getInstance(){
        if (adManager == null) {
            adManager = new GMADRewardManager2();
        }
        return adManager;
    }

    public GMADRewardManager2() {

    }

    /**
     * Both checks must pass: no ready ad and over 10 s since loadStart. Only a real load replaces
     * the stored pending request with these arguments.
     */
    public void loadRewardAd(AdData adData, XSAdSdk.OnAdShowListner listner, boolean waitForPlay) {
        if (getReadyReward() == null) {
            long delt = System.currentTimeMillis() - loadStart;
            if (delt > 10 * 1000) {
                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(AdVideoHelper.mainActivity.get());
                mTTAdNative.loadRewardVideoAd(getAdSlot(), new AdLoadListener());
                onAdLoadStart();
                updateListener(waitForPlay, listner, adData);
            }
        }
    }

    private TTRewardVideoAd getReadyReward() {
        // A running load hides every cached ad, even ones already ready.
        if (loading) return null;
        for (TTRewardVideoAd ttRewardVideoAd : mRewardVideoAds) {
            if (ttRewardVideoAd.getMediationManager().isReady()) {
                return ttRewardVideoAd;
            }
        }
        return null;
    }

    private synchronized void onAdLoadStart() {
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    /**
     * Requests the second reward slot id from GMAdID, with the phone id as user id, orientation 1,
     * sound on and bid notification enabled.
     */
    private AdSlot getAdSlot() {
        return new AdSlot.Builder()
                .setUserID(UnityNative.getPhoneID()) //用户id
                .setCodeId(GMAdID.getReward2AdId())
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(false)
                        .setBidNotify(true)
                        .build()
                )
                .build();
    }

    /**
     * Construction sets loading and arms a 30 s fallback that clears it and loadStart if no
     * callback arrives.
     */
    private class AdLoadListener implements TTAdNative.RewardVideoAdListener {
        public AdLoadListener() {
            loading = true;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                loading = false;
                loadStart = 0;
            }, 30 * 1000);
        }
        @Override
        public void onError(int code, String message) {
            loading = false;
            // Clearing loading and loadStart lets the next request start a load straight away; the
            // pending listener, if any, receives the error code as a string.
            handler.removeCallbacksAndMessages(null);
            loadStart = 0;
            if (listener != null) listener.error(code + "", adData);
        }
        @Override
        public void onRewardVideoCached() {}
        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");
        }
        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            mRewardVideoAds.add(ad);
            // A show that arrived during the load is served now with the stored request.
            if (waitForPlay) {
                showRewardedVideo(adData, listener);
            }
            UnityNative.OnEvent("ADLOAD_REWARD_TIME:" + (GMAdID.getReward2AdId()) + ":" + (System.currentTimeMillis() - loadStart));
            loadStart = 0;
            checkGDTBiddingReport(ad);
        }
    }

    private void checkGDTBiddingReport(TTRewardVideoAd ad) {
        try {
            if (!ServiceManager.getService(InitConfigService.class).isGdtBidReport()) return;
            final List<GMAdInfo> list = GMUtils.getLoadedCacheList(ad);
            if (list.isEmpty()) return;
            final GMAdInfo info = list.get(0);
            final int win = (int) info.ecpm;
            // A GDT-bidding winner gets a win notification with its price and the highest loss;
            // any other winner leads to a loss notification on the GDT ad.
            if (GMAdID.GDTBIDDING_ADNETWORKNAME.equals(info.adn)) {
                Map<String, Object> map = new HashMap<>();
                int loss = win;
                // The second entry's price is the highest loss; e.g. a single entry at 80 gives 80
                // minus 10 to 49, and 50 or less leaves loss equal to win.
                if (list.size() > 1){
                    loss = (int) list.get(1).ecpm;
                } else {
                    if (win > 50) loss = win - (10 + new Random().nextInt(40));
                }
                map.put("expectCostPrice", win);
                map.put("highestLossPrice", loss);
                RewardVideoAD rewardVideoAD = GdtCustomerReward.getFilledRewardAdAd(GMAdID.getReward2AdId());
                if (rewardVideoAD != null) rewardVideoAD.sendWinNotification(map);
            } else {
                final Map<String, Object> map = new HashMap<>();
                map.put("winPrice", win);
                // adnId is 1 when the winner network is named gdt and 2 for any other network.
                if ("gdt".equals(info.adn)) {
                    map.put("adnId", "1");
                } else {
                    map.put("adnId", "2");
                }
                map.put("lossReason", 1);
                RewardVideoAD rewardVideoAD = GdtCustomerReward.getFilledRewardAdAd(GMAdID.getReward2AdId());
                if (rewardVideoAD == null) {
                    rewardVideoAD = GdtCustomerReward.getEmptyRewardAdAd(GMAdID.getReward2AdId());
                    map.put("lossReason", 2);
                }
                if (rewardVideoAD != null) rewardVideoAD.sendLossNotification(map);
            }
        } catch (Exception e) {}
    }

    /**
     * The ad may already be out of the list from show time; destroy errors are ignored.
     */
    private void cleanRewardAd(TTRewardVideoAd ttRewardVideoAd) {
        mRewardVideoAds.remove(ttRewardVideoAd);
        try {
            ttRewardVideoAd.getMediationManager().destroy();
        } catch (Exception e) {
        }
    }

    public void showRewardedVideo(final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        // Either plays a ready ad right now or leaves a request that a cached load will serve.
        final TTRewardVideoAd readyReward = getReadyReward();
        if (readyReward != null) {
            updateListener(false, null, null);
            mRewardVideoAds.remove(readyReward);
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    readyReward.setRewardAdInteractionListener(new AdPlayListener(adData, listner, readyReward));
                    readyReward.showRewardVideoAd(AdVideoHelper.mainActivity.get());
                }
            });
        } else {
            long delt = System.currentTimeMillis() - loadStart;
            if (delt > 10 * 1000) {
                loadRewardAd(adData, listner, true);
            } else {
                // Inside the 10 s window no new load starts; the caller gets error 2005 yet stays
                // stored as waiting.
                listner.error("2005",adData);
                updateListener(true, listner, adData);
            }
            UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW");
        }
    }

    /**
     * Replaces the whole pending request at once; false and nulls cancel it.
     */
    public void updateListener(boolean waitForPlay, XSAdSdk.OnAdShowListner listener, AdData adData) {
        this.waitForPlay = waitForPlay;
        this.listener = listener;
        this.adData = adData;
    }

    @Override
    public void showVideo(Activity mainActivity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showRewardedVideo(adData, listner);
    }

    @Override
    public AdStatusInfo checkAdStatus() {
        boolean ready = false;
        double maxEcpm = 0;
        // The ready flag and price come from the same ad that showRewardedVideo would pick.
        TTRewardVideoAd readyReward = getReadyReward();
        if (readyReward != null) {
            ready = true;
            maxEcpm = GMUtils.getBestPriceInCacheNew(readyReward);
        }
        return new AdStatusInfo(ready, loading, maxEcpm);
    }

    @Override
    public void clearPlay() {
        updateListener(false, null, null);
    }

    @Override
    public void preLoad() {
        clearPlay();
        loadRewardAd(null, null, false);
    }

    @Override
    public String getVideoType() {
        return "GMReward2";
    }

    /**
     * Holds one shown ad with the caller's adData and listener, plus click and reward flags that
     * live only for that show.
     */
    private class AdPlayListener implements TTRewardVideoAd.RewardAdInteractionListener {
        private AdData adData;
        private XSAdSdk.OnAdShowListner listner;
        private TTRewardVideoAd ttRewardVideoAd;
        private volatile boolean hasClick;
        private volatile boolean rewardVerified;
        public AdPlayListener(AdData adData, XSAdSdk.OnAdShowListner listner, TTRewardVideoAd ttRewardVideoAd) {
            this.adData = adData;
            this.listner = listner;
            this.ttRewardVideoAd = ttRewardVideoAd;
        }
        @Override
        public void onAdShow() {
            // Each show begins with no click counted, so only the first click is logged.
            hasClick = false;
            if (ttRewardVideoAd != null){
                if (ttRewardVideoAd.getMediationManager() != null) {
                    MediationAdEcpmInfo showEcpm = ttRewardVideoAd.getMediationManager().getShowEcpm();
                    if (showEcpm != null) {
                        AdVideoHelper.getInstance().onVideoPlay(showEcpm.getEcpm());
                        if (adData != null) {
                            // The ecpm over 100 becomes the bidding value, e.g. 900 gives 9.0, set
                            // only for request bidding types 1 and 2.
                            float bidding = Utils.getFloatValue(showEcpm.getEcpm()) / 100;
                            if (showEcpm.getReqBiddingType() == 1 || showEcpm.getReqBiddingType() == 2) {
                                adData.setBidding(bidding + "");
                            }
                            adData.setAdSourceId(showEcpm.getSlotId() + "");
                        }
                    }
                }
            }
            if (listner != null) listner.startPlay(adData);
            loadStart = 0;
            // Refills the cache at once; loadStart was just zeroed so the 10 s guard passes.
            loadRewardAd(null, null, false);
        }

        @Override
        public void onAdVideoBarClick() {
            // The patch action fires on every click, the event only on the first click of this
            // show.
            PatchHelper.getInstance().onPatchAction("onRewardClick");
            if (!hasClick) {
                hasClick = true;
                if (adData != null) {
                    UnityNative.OnEvent(getVideoType() + "_ADS_CLICK:" + adData.getAdSourceId());
                }
            }
        }

        @Override
        public void onAdClose() {
            // Reports the reward flag gathered during playback, then destroys the ad.
            if (listner != null) listner.reward(rewardVerified, adData);
            cleanRewardAd(ttRewardVideoAd);
        }

        @Override
        public void onSkippedVideo() {
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onVideoError() {
            if (listner != null) listner.error("-1", adData);
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            if (rewardVerify) rewardVerified = true;
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            // Invalid reports never clear a reward already set by onRewardVerify.
            if (isRewardValid) rewardVerified = true;
        }
    }
}
