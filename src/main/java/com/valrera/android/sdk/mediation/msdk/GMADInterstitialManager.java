/*
 * Manages mediated interstitial ads, loaded as full-screen video ads under the interstitial code
 * ID, with one shared instance and the same cache, 10-second load check and waiting-caller flow as
 * the full-screen manager. There is no loading flag and no timeout: getReadyAd returns a ready ad
 * even while a load runs, and loadStart is reset only by load errors, cached ads and shows. Load
 * errors report the numeric code. AdPlayListener reports adShow rather than startPlay and does not
 * track clicks. Event names are fixed GMINTER strings.
 */
package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdInterService;
import com.valrera.android.sdk.mediation.msdk.adnadapter.gdt.GdtCustomerInterstitial;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GMADInterstitialManager implements IAdInterService {

    /**
     * Lazily created in getInstance and shared by every caller.
     */
    private static GMADInterstitialManager adManager;
    /**
     * With no timeout here, a load that never calls back leaves loadStart at its first value, and
     * the 10-second check passes again once that time has gone by.
     */
    private volatile long loadStart = 0;
    private AdData adData;
    private XSAdSdk.OnAdShowListner listener;
    /**
     * Set when a show request found no ad, so the next cached ad is played at once.
     */
    private volatile boolean waitForPlay = false;
    private List<TTFullScreenVideoAd> mInterstitialAds = new ArrayList<>();

    /**
     * 全屏插屏
     */
    public static GMADInterstitialManager getInstance(){
        if(adManager == null){
            adManager = new GMADInterstitialManager();
        }
        return adManager;
    }

    /**
     * Ignored when an ad is ready or a load began under 10 seconds ago. When a load starts, the
     * waiting caller is replaced, and passing nulls clears it.
     */
    public void loadRewardAd(AdData adData, XSAdSdk.OnAdShowListner listner, boolean play){
        if(getReadyAd() == null){
            if(System.currentTimeMillis() - loadStart > 10000L) {
                TTAdSdk.getAdManager().createAdNative(AdVideoHelper.mainActivity.get()).loadFullScreenVideoAd(getAdSlot(), new AdLoadListener());
                onAdLoadStart();
                updateListener(play,listner,adData);
            }
        }
    }

    /**
     * Without a loading check, a ready ad can be returned while another load is still running.
     */
    private TTFullScreenVideoAd getReadyAd() {
        for(TTFullScreenVideoAd ad : mInterstitialAds){
            if(ad.getMediationManager().isReady()){
                return ad;
            }
        }
        return null;
    }

    private synchronized void onAdLoadStart() {
        // An already running timer is not pushed back by repeated starts.
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent("GMINTER_LOAD_START");
    }

    @Override
    public void show(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showInterstitial(adData, listner);
    }

    /**
     * Runs only when the config flag is on. The first cached entry is taken as the winner, and a
     * GDT win or loss notice goes through the GdtCustomerInterstitial ads.
     */
    private void checkGDTBiddingReport(TTFullScreenVideoAd fullScreenVideoAd) {
        try {
            boolean gdtBidReport = ServiceManager.getService(InitConfigService.class).isGdtBidReport();
            if(!gdtBidReport){
                return;
            }
            List<GMAdInfo> allCacheList = GMUtils.getLoadedCacheList(fullScreenVideoAd);
            if (!allCacheList.isEmpty()) {
                GMAdInfo top = allCacheList.get(0);
                // The cast truncates the ecpm toward zero.
                int expectCostPrice = (int) top.ecpm;
                //如果胜出广告是优量汇bidding广告
                if (GMAdID.GDTBIDDING_ADNETWORKNAME.equals(top.adn)) {
                    Map<String, Object> ext = new HashMap<>();
                    int highestLossPrice = expectCostPrice;
                    //models列表有两个广告时
                    if (allCacheList.size() > 1) {
                        GMAdInfo second = allCacheList.get(1);
                        highestLossPrice = (int) second.ecpm;
                    } else if (highestLossPrice > 50) {
                        highestLossPrice = highestLossPrice - (new Random().nextInt(40) + 10);
                    }
                    ext.put("expectCostPrice", expectCostPrice);
                    ext.put("highestLossPrice", highestLossPrice);
                    // The win notice goes to the filled interstitial ad, as the loss notice below
                    // goes through the interstitial adapter.
                    UnifiedInterstitialAD interstitialAD = GdtCustomerInterstitial.getFilledInterAd();
                    if (interstitialAD != null) {
                        interstitialAD.sendWinNotification(ext);
                    }
                } else {
                    //如果胜出广告不是优量汇bidding广告
                    //向优量汇bidding广告发送竞败通知
                    Map<String, Object> ext = new HashMap<>();
                    ext.put("winPrice", expectCostPrice);
                    // adnId is "1" for a plain "gdt" winner and "2" for any other network.
                    if ("gdt".equals(top.adn)) {
                        ext.put("adnId", "1");
                    } else {
                        ext.put("adnId", "2");
                    }
                    ext.put("lossReason", 1);
                    UnifiedInterstitialAD interstitialAD = GdtCustomerInterstitial.getFilledInterAd();
                    // Falls back to the empty ad with lossReason 2 when no filled ad exists.
                    if (interstitialAD == null) {
                        interstitialAD = GdtCustomerInterstitial.getEmptyInterAd();
                        ext.put("lossReason", 2);
                    }
                    if (interstitialAD != null) {
                        interstitialAD.sendLossNotification(ext);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the ad before destroying it, and ignores destroy errors.
     */
    private void cleanAd(TTFullScreenVideoAd ad) {
        mInterstitialAds.remove(ad);
        try {
            ad.getMediationManager().destroy();
        } catch (Exception ignored) { }
    }

    /**
     * Same slot settings as the full-screen manager, apart from the interstitial code ID.
     */
    private AdSlot getAdSlot() {
        //穿山甲代码位设置
        return new AdSlot.Builder()
                //必传：用户id
                .setUserID(UnityNative.getPhoneID())
                .setCodeId(GMAdID.getInterAdId())
                .setOrientation(1)
                //聚合广告相关参数(配置内容可以不给code)
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(false).setBidNotify(true).build())
                .build();
    }

    private class AdLoadListener implements TTAdNative.FullScreenVideoAdListener {
        @Override
        public void onError(int code, String message) {
            // Resetting loadStart lets the next request start a new load at once. The numeric
            // code, as text, goes to the waiting caller.
            loadStart = 0;
            if (listener != null) {
                listener.error("" + code, adData);
            }
        }

        @Override
        public void onFullScreenVideoCached() {

        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            // Only logs; the ad enters the cache in onFullScreenVideoCached.
            UnityNative.OnEvent("GMINTER_LOAD_OVER");
        }

        @Override
        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            // The ad is added first so the waiting show can find it; that show clears waitForPlay.
            mInterstitialAds.add(ad);
            if (waitForPlay) {
                showInterstitial(adData, listener);
            }
            loadStart = 0;
            //bidding上报
            checkGDTBiddingReport(ad);
        }
    }

    /**
     * Plays a ready ad, or starts or waits on a load when none is ready.
     */
    public void showInterstitial(AdData adData, XSAdSdk.OnAdShowListner listner) {

        TTFullScreenVideoAd readyAd = getReadyAd();

        if (readyAd != null) {
            // Clears the waiting caller so a later cached ad does not play again.
            updateListener(false,null,null);
            mInterstitialAds.remove(readyAd);
            //设置全屏视频广告交互回调
            Activity activity = AdVideoHelper.mainActivity.get();
            // The listener is set and the ad shown on the main activity's UI thread.
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    readyAd.setFullScreenVideoAdInteractionListener(new AdPlayListener(adData, listner, readyAd));
                    readyAd.showFullScreenVideoAd(AdVideoHelper.mainActivity.get());
                }
            });
        } else {
            // 没拿到广告，且时间超过10秒
            if(System.currentTimeMillis() - loadStart > 10000L) {
                loadRewardAd(adData, listner,true);
            }else{ // 没拿到广告，没超过10秒
                // Otherwise the caller gets "2005" but stays registered, so the running load plays
                // when cached.
                listner.error("2005", adData);
                //广告尚未ok，更新true
                updateListener(true,listner,adData);
            }
            UnityNative.OnEvent("GMINTER_LOAD_SHOW");
        }
    }

    public void updateListener(boolean play, XSAdSdk.OnAdShowListner listner,AdData adData) {
        waitForPlay = play;
        this.listener = listner;
        this.adData = adData;
    }

    /**
     * One per shown ad, holding that request's data and listener.
     */
    private class AdPlayListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
        private AdData adData;
        private XSAdSdk.OnAdShowListner listner;
        private TTFullScreenVideoAd readyAd;
        public AdPlayListener(AdData adData, XSAdSdk.OnAdShowListner listner, TTFullScreenVideoAd readyAd) {
            this.adData = adData;
            this.listner = listner;
            this.readyAd = readyAd;
        }

        @Override
        public void onAdShow() {
            // Price and slot ID are written to adData only when a listener is present. The ecpm is
            // divided by 100 for bidding types 1 and 2, so 800 becomes "8.0".
            if (listner != null) {
                if(readyAd != null && readyAd.getMediationManager() != null) {
                    MediationAdEcpmInfo showEcpm = readyAd.getMediationManager().getShowEcpm();
                    if(showEcpm != null && adData != null) {
                        // 客户端竞价或服务端竞价
                        if(showEcpm.getReqBiddingType() == 1
                                || showEcpm.getReqBiddingType() == 2){
                            float floatValue = Utils.getFloatValue(showEcpm.getEcpm());
                            floatValue = floatValue / 100;
                            adData.setBidding(floatValue + "");
                        }
                        adData.setAdSourceId(""+showEcpm.getSlotId());
                    }
                }
                listner.adShow(adData);
            }
            // Resetting loadStart lets this preload start at once, and the nulls clear any waiting
            // caller.
            loadStart = 0L;
            loadRewardAd(null, null, false);
        }

        @Override
        public void onAdVideoBarClick() {

        }

        @Override
        public void onAdClose() {
            // Reward is reported as true on every close, then the ad is destroyed.
            if (listner != null) {
                listner.reward(true, adData);
            }

            cleanAd(readyAd);
        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onSkippedVideo() {

        }
    }
}
