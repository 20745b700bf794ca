/*
 * Keeps a cache of mediated full-screen video ads for one shared instance and plays them on
 * request. loadRewardAd starts a load only when no cached ad is ready and more than 10 seconds
 * have passed since loadStart. AdLoadListener then adds the cached ad to mInterstitialAds, resets
 * the load state and, if a show request is waiting, plays it at once. showFullVideo takes a ready
 * ad out of the list and plays it on the UI thread with an AdPlayListener, which reports show,
 * click and close to the caller and starts the next preload once the ad is shown. The fields
 * listener, adData and waitForPlay hold the waiting caller between a failed show and the next
 * cached ad.
 */
package com.valrera.android.sdk.mediation.msdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.msdk.adnadapter.gdt.GdtCustomerFullVideo;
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

public class GMADFullManager implements IAdVideoService {

    /**
     * Lazily created in getInstance and shared by every caller.
     */
    private static GMADFullManager adManager;
    /**
     * Start time of the current load, 0 when idle. With 0 the 10-second check always passes,
     * because now minus 0 is far above 10000. It is also the base for the ADLOAD_FULL_TIME
     * duration.
     */
    private volatile long loadStart = 0;
    private AdData adData;
    private XSAdSdk.OnAdShowListner listener;
    /**
     * Used only for the 30-second load timeout; removeCallbacksAndMessages(null) cancels it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set when a show request found no ad, so that onFullScreenVideoCached plays the next cached
     * ad straight away.
     */
    private volatile boolean waitForPlay = false;
    /**
     * Ads are removed from this list as soon as they are shown, and cleanAd removes them again
     * when they close.
     */
    private List<TTFullScreenVideoAd> mInterstitialAds = new ArrayList<>();

    /**
     * 全屏插屏
     */
    public static GMADFullManager getInstance(){
        if(adManager == null){
            adManager = new GMADFullManager();
        }
        return adManager;
    }

    /**
     * The call is silently ignored when an ad is ready or a load began under 10 seconds ago. For
     * example, with loadStart 0 a load starts, but with loadStart set 4 seconds ago nothing
     * happens and the listener is not updated. When a load does start, updateListener replaces the
     * waiting caller, so passing nulls clears it.
     */
    public void loadRewardAd(AdData adData, XSAdSdk.OnAdShowListner listner, boolean play){
        if(getReadyAd() == null){
            if(System.currentTimeMillis() - loadStart > 10000L) {
                TTAdSdk.getAdManager()
                        .createAdNative(AdVideoHelper.mainActivity.get())
                        .loadFullScreenVideoAd(getAdSlot(), new AdLoadListener());
                // The load request is issued before loadStart is set. onAdLoadStart keeps an
                // earlier nonzero loadStart.
                onAdLoadStart();
                updateListener(play,listner,adData);
            }
        }
    }

    /**
     * Returns null whenever the loading flag is set, even if the list holds a ready ad. Otherwise
     * it returns the first ad, in insertion order, whose mediation manager reports ready.
     */
    private TTFullScreenVideoAd getReadyAd() {
        if(loading){
            return null;
        }
        for(TTFullScreenVideoAd ad : mInterstitialAds){
            if(ad.getMediationManager().isReady()){
                return ad;
            }
        }
        return null;
    }

    /**
     * Set by each AdLoadListener constructor and cleared by every load callback or by the timeout.
     * checkAdStatus reports it.
     */
    private boolean loading;
    private synchronized void onAdLoadStart() {
        // An already running timer is not pushed back by repeated starts.
        if (loadStart == 0) {
            loadStart = System.currentTimeMillis();
        }
        UnityNative.OnEvent(getVideoType() + "_LOAD_START");
    }

    /**
     * Runs only when the config flag is on. The first entry of the loaded cache list is taken as
     * the auction winner, and a GDT win or loss notice is sent through the GdtCustomerFullVideo
     * ads.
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
                    UnifiedInterstitialAD interstitialAD = GdtCustomerFullVideo.getFilledFullAd();
                    if (interstitialAD != null) {
                        interstitialAD.sendWinNotification(ext);
                    }
                } else {
                    //如果胜出广告不是优量汇bidding广告
                    //向优量汇bidding广告发送竞败通知
                    Map<String, Object> ext = new HashMap<>();
                    ext.put("winPrice", expectCostPrice);
                    // adnId is "1" when the winner is plain "gdt", and "2" for any other network.
                    if ("gdt".equals(top.adn)) {
                        ext.put("adnId", "1");
                    } else {
                        ext.put("adnId", "2");
                    }
                    ext.put("lossReason", 1);
                    UnifiedInterstitialAD interstitialAD = GdtCustomerFullVideo.getFilledFullAd();
                    // When no filled ad exists, the notice goes to the empty ad with lossReason 2
                    // instead of 1.
                    if (interstitialAD == null) {
                        interstitialAD = GdtCustomerFullVideo.getEmptyFullAd();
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
     * Destroy errors are ignored, but the ad is removed from the list first either way.
     */
    private void cleanAd(TTFullScreenVideoAd ad) {
        mInterstitialAds.remove(ad);
        try {
            ad.getMediationManager().destroy();
        } catch (Exception ignored) { }
    }

    /**
     * The slot uses the phone ID as user, the full-screen code ID, orientation 1, sound on and bid
     * notification on.
     */
    private AdSlot getAdSlot() {
        //穿山甲代码位设置
        return new AdSlot.Builder()
                //必传：用户id
                .setUserID(UnityNative.getPhoneID())
                .setCodeId(GMAdID.getFullAdId())
                .setOrientation(1)
                //聚合广告相关参数(配置内容可以不给code)
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(false).setBidNotify(true).build())
                .build();
    }

    /**
     * A new instance is created for each load request.
     */
    private class AdLoadListener implements TTAdNative.FullScreenVideoAdListener {
        public AdLoadListener(){
            // Marks the load as running and replaces any older timeout with a 30-second one. The
            // timeout clears loading and loadStart, so a load with no callback cannot block
            // further loads or hide ready ads for good.
            loading = true;
            handler.removeCallbacksAndMessages(null);
            // 加载超时后重置加载状态
            handler.postDelayed(()->{
                loading = false;
                loadStart = 0;
            }, 30 * 1000);
        }
        @Override
        public void onError(int code, String message) {
            // Clears all load state and passes the message text, not the code, to the waiting
            // caller.
            loading = false;
            handler.removeCallbacksAndMessages(null);
            loadStart = 0;
            if (listener != null) {
                listener.error("" + message, adData);
            }
        }

        @Override
        public void onFullScreenVideoCached() {

        }

       @Override
       public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            // This callback does not fill the cache; only onFullScreenVideoCached adds ads.
            loading = false;
            handler.removeCallbacksAndMessages(null);
            UnityNative.OnEvent(getVideoType() + "_LOAD_OVER");
       }

        @Override
        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            loading = false;
            handler.removeCallbacksAndMessages(null);
            // The ad is added before the waiting show runs, so getReadyAd can find it.
            // showFullVideo then clears waitForPlay through updateListener.
            mInterstitialAds.add(ad);
            if (waitForPlay) {
                showFullVideo(adData, listener);
            }
            // The duration is taken before loadStart is reset below.
            UnityNative.OnEvent("ADLOAD_FULL_TIME:"+ GMAdID.getFullAdId()+":"+(System.currentTimeMillis()-loadStart));
            loadStart = 0;
            //bidding上报
            checkGDTBiddingReport(ad);
        }
    }

    /**
     * Plays a ready ad, or starts or waits on a load when none is ready.
     */
    public void showFullVideo(AdData adData, XSAdSdk.OnAdShowListner listner) {

        TTFullScreenVideoAd readyAd = getReadyAd();

        if (readyAd != null) {
            // Clears the waiting caller so that a later cached ad is not played a second time.
            updateListener(false,null,null);
            mInterstitialAds.remove(readyAd);
            //设置全屏视频广告交互回调
            Activity activity = AdVideoHelper.mainActivity.get();
            // The listener is set and the ad shown on the UI thread of the main activity.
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
                // Otherwise the caller gets error "2005", yet it is still registered as waiting,
                // so the running load plays when it is cached.
                listner.error("2005", adData);
                //广告尚未ok，更新true
                updateListener(true,listner,adData);
            }
            UnityNative.OnEvent(getVideoType() + "_LOAD_SHOW");
        }
    }

    public void updateListener(boolean play, XSAdSdk.OnAdShowListner listner,AdData adData) {
        waitForPlay = play;
        this.listener = listner;
        this.adData = adData;
    }

    /**
     * One per shown ad, holding that show request's data and listener.
     */
    private class AdPlayListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
        private AdData adData;
        private XSAdSdk.OnAdShowListner listner;
        private TTFullScreenVideoAd readyAd;

        private volatile boolean hasClick;
        public AdPlayListener(AdData adData, XSAdSdk.OnAdShowListner listner, TTFullScreenVideoAd readyAd) {
            this.adData = adData;
            this.listner = listner;
            this.readyAd = readyAd;
        }

        @Override
        public void onAdShow() {
            // Resets the click flag so only the first click of each show is reported.
            hasClick = false;
            if(readyAd != null && readyAd.getMediationManager() != null){
                MediationAdEcpmInfo showEcpm = readyAd.getMediationManager().getShowEcpm();
                if(showEcpm != null) {
                    AdVideoHelper.getInstance().onVideoPlay(showEcpm.getEcpm());
                    if (adData != null) {
                        // The ecpm is converted and then divided by 100, so a converted 1500
                        // becomes 15.0 and is stored as "15.0". The price is recorded only for
                        // bidding types 1 and 2, but the slot ID is always recorded.
                        float floatValue = Utils.getFloatValue(showEcpm.getEcpm());
                        floatValue = floatValue / 100;
                        // 客户端竞价或服务端竞价
                        if(showEcpm.getReqBiddingType() == 1
                                || showEcpm.getReqBiddingType() == 2){
                            adData.setBidding(floatValue + "");
                        }
                        adData.setAdSourceId(""+showEcpm.getSlotId());
                    }
                }
            }
            if (listner != null) {
                listner.startPlay(adData);
            }
            // Resetting loadStart lets the preload pass the 10-second check and refill the cache
            // at once. The nulls clear any waiting caller.
            loadStart = 0L;
            loadRewardAd(null, null, false);
        }

        @Override
        public void onAdVideoBarClick() {
            // The patch action fires on every click, but the click event only on the first.
            PatchHelper.getInstance().onPatchAction("onFullVideoAdClick");
            if(!hasClick){
                hasClick = true;
                if(adData != null) {
                    UnityNative.OnEvent(getVideoType() + "_ADS_CLICK:"+ adData.getAdSourceId());
                }
            }

        }

        @Override
        public void onAdClose() {
            // Reward is reported as true on every close, whether or not the video completed.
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

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showFullVideo(adData, listner);
    }

    /**
     * Ready stays false while a load runs, since getReadyAd returns null then. The price comes
     * from the ready ad's cache.
     */
    @Override
    public AdStatusInfo checkAdStatus() {
        TTFullScreenVideoAd readyAd = getReadyAd();
        boolean ready = false;
        double money = 0;
        if (readyAd != null) {
            ready = true;
            money = GMUtils.getBestPriceInCacheNew(readyAd);
        }
        return new AdStatusInfo(ready,loading,money);
    }

    @Override
    public void clearPlay() {
        updateListener(false,null,null);
    }

    @Override
    public void preLoad() {
        // Clears the waiting caller first, so the preload never plays on arrival.
        clearPlay();
        loadRewardAd(null,null,false);
    }

    @Override
    public String getVideoType() {
        // Used as the prefix of every event name in this class.
        return "GMFull1";
    }
}
