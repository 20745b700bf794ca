/*
 * Keeps a small cache of mediated reward video ads for one slot and plays them on request.
 * loadRewardAd starts a load, AdLoadListener puts cached ads into mRewardVideoAds and may play one
 * at once if a show was requested meanwhile, and showRewardedVideo takes a ready ad out and shows
 * it on the UI thread with its own AdPlayListener. loading hides the cache during a load,
 * loadStart allows a new load only after 10 s, and waitForPlay, listener and adData hold one
 * pending show request. Each show starts the next load so the cache refills.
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

public class GMADRewardManager implements IAdVideoService {

    private static GMADRewardManager adManager;
    /**
     * Epoch milliseconds when the counted load began, or 0 when none is counted; with 0 the
     * elapsed time in the 10 s guards is huge, so a load is allowed.
     */
    private volatile long loadStart = 0;
    /**
     * While true, getReadyReward reports nothing even if older ads are cached.
     */
    private boolean loading;
    /**
     * Used only for the load timeout, so removeCallbacksAndMessages(null) cancels just that timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set with adData and listener when a show had to wait for a load; updateListener(false, null,
     * null) clears all three.
     */
    private volatile boolean waitForPlay = false;
    private AdData adData;
    private XSAdSdk.OnAdShowListner listener;
    private final List<TTRewardVideoAd> mRewardVideoAds = new ArrayList<>();

    public static GMADRewardManager getInstance(){
        if (adManager == null) {
            adManager = new GMADRewardManager();
        }
        return adManager;
    }

    public GMADRewardManager() {

    }

    /**
     * Loads only if no ad is ready and more than 10 s passed since loadStart; e.g. loadStart 20000
     * and now 26000 gives 6000, so nothing happens and the earlier pending request stays.
     */
    public void loadRewardAd(AdData adData, XSAdSdk.OnAdShowListner listner, boolean waitForPlay) {
        if (getReadyReward() == null) {
            long delt = System.currentTimeMillis() - loadStart;
            if (delt > 10 * 1000) {
                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(AdVideoHelper.mainActivity.get());
                // The listener is built before the load call runs, so loading is already true and
                // the timeout armed.
                mTTAdNative.loadRewardVideoAd(getAdSlot(), new AdLoadListener());
                onAdLoadStart();
                updateListener(waitForPlay, listner, adData);
            }
        }
    }

    /**
     * Returns the first cached ad whose mediation manager reports ready; null while loading or
     * when none is ready.
     */
    private TTRewardVideoAd getReadyReward() {
        if (loading) return null;
        for (TTRewardVideoAd ttRewardVideoAd : mRewardVideoAds) {
            if (ttRewardVideoAd.getMediationManager().isReady()) {
                return ttRewardVideoAd;
            }
        }
        return null;
    }

    private synchronized void onAdLoadStart() {
        // An already counted start time is kept, so repeated starts don't extend the 10 s window.
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    private AdSlot getAdSlot() {
        return new AdSlot.Builder()
                .setCodeId(GMAdID.getRewardAdId())
                .setUserID(UnityNative.getPhoneID()) //用户id
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(false)
                        .setBidNotify(true)
                        .build()
                )
                .build();
    }

    /**
     * Building the listener marks the slot as loading. The 30 s timer clears the flag and
     * loadStart if no callback ever arrives, so getReadyReward cannot stay blocked for good and
     * the next request starts a new load.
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
            // Cached before any show so that showRewardedVideo can find it; loading is already
            // false, so getReadyReward no longer hides it.
            mRewardVideoAds.add(ad);
            if (waitForPlay) {
                showRewardedVideo(adData, listener);
            }
            // Uses loadStart before it is reset; e.g. started at 5000 and cached at 8200 reports
            // 3200 ms.
            UnityNative.OnEvent("ADLOAD_REWARD_TIME:" + (GMAdID.getRewardAdId()) + ":" + (System.currentTimeMillis() - loadStart));
            loadStart = 0;
            checkGDTBiddingReport(ad);
        }
    }

    /**
     * Runs only when InitConfigService enables it; the first entry of the cached list is taken as
     * the winner and prices are cast to int, dropping fractions. Any exception is swallowed so
     * reporting cannot disturb the load callback.
     */
    private void checkGDTBiddingReport(TTRewardVideoAd ad) {
        try {
            if (!ServiceManager.getService(InitConfigService.class).isGdtBidReport()) return;
            final List<GMAdInfo> list = GMUtils.getLoadedCacheList(ad);
            if (list.isEmpty()) return;
            final GMAdInfo info = list.get(0);
            final int win = (int) info.ecpm;
            if (GMAdID.GDTBIDDING_ADNETWORKNAME.equals(info.adn)) {
                Map<String, Object> map = new HashMap<>();
                int loss = win;
                // With one entry and win above 50, 10 to 49 is subtracted: win 120 and nextInt 15
                // give 95; at 50 or less loss equals win.
                if (list.size() > 1){
                    loss = (int) list.get(1).ecpm;
                } else {
                    if (win > 50) loss = win - (10 + new Random().nextInt(40));
                }
                map.put("expectCostPrice", win);
                map.put("highestLossPrice", loss);
                RewardVideoAD rewardVideoAD = GdtCustomerReward.getFilledRewardAdAd(GMAdID.getRewardAdId());
                if (rewardVideoAD != null) rewardVideoAD.sendWinNotification(map);
            } else {
                final Map<String, Object> map = new HashMap<>();
                map.put("winPrice", win);
                if ("gdt".equals(info.adn)) {
                    map.put("adnId", "1");
                } else {
                    map.put("adnId", "2");
                }
                map.put("lossReason", 1);
                RewardVideoAD rewardVideoAD = GdtCustomerReward.getFilledRewardAdAd(GMAdID.getRewardAdId());
                // lossReason 1 goes with a filled GDT ad; without one the empty ad is used and the
                // reason becomes 2.
                if (rewardVideoAD == null) {
                    rewardVideoAD = GdtCustomerReward.getEmptyRewardAdAd(GMAdID.getRewardAdId());
                    map.put("lossReason", 2);
                }
                if (rewardVideoAD != null) rewardVideoAD.sendLossNotification(map);
            }
        } catch (Exception e) {}
    }

    private void cleanRewardAd(TTRewardVideoAd ttRewardVideoAd) {
        mRewardVideoAds.remove(ttRewardVideoAd);
        try {
            ttRewardVideoAd.getMediationManager().destroy();
        } catch (Exception e) {
        }
    }

    /**
     * The ready ad leaves the cache before the UI-thread post so another call can't pick it, and
     * the pending request is cleared because this call is served directly.
     */
    public void showRewardedVideo(final AdData adData, final XSAdSdk.OnAdShowListner listner) {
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
            // Past the 10 s window a new load starts with waitForPlay true; inside it the caller
            // gets error 2005 but is still stored as waiting, so the running load plays the ad
            // once cached.
            long delt = System.currentTimeMillis() - loadStart;
            if (delt > 10 * 1000) {
                loadRewardAd(adData, listner, true);
            } else {
                listner.error("2005",adData);
                updateListener(true, listner, adData);
            }
            UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW");
        }
    }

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
        return "GMReward1";
    }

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
            hasClick = false;
            if (ttRewardVideoAd != null){
                if (ttRewardVideoAd.getMediationManager() != null) {
                    MediationAdEcpmInfo showEcpm = ttRewardVideoAd.getMediationManager().getShowEcpm();
                    if (showEcpm != null) {
                        AdVideoHelper.getInstance().onVideoPlay(showEcpm.getEcpm());
                        if (adData != null) {
                            // The ecpm is divided by 100, e.g. 1250 becomes 12.5, and stored only
                            // for request bidding types 1 and 2; the slot id is recorded whenever
                            // adData exists.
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
            // Resetting loadStart reopens the 10 s window so the refill load below starts at once.
            loadStart = 0;
            loadRewardAd(null, null, false);
        }

        @Override
        public void onAdVideoBarClick() {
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
            // The reward result is whatever flag the reward callbacks set during playback; the ad
            // is then destroyed.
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
            // Either reward callback can set the flag and nothing clears it, so one positive
            // report is enough.
            if (rewardVerify) rewardVerified = true;
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            if (isRewardValid) rewardVerified = true;
        }
    }
}
