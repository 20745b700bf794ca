/*
 * Picks one of two ad mediation SDKs, ATSDK (MEDIATION_SUPPORT_TOPON) or TTAdSdk
 * (MEDIATION_SUPPORT_MSDK), and routes SDK start-up, splash display, preloading and ad manager
 * lookup to it. getMediationSupport resolves the choice once per process and caches it in a
 * static, so every method agrees on it. On the TTAdSdk side, splash and preload calls made before
 * the start callback are queued. They are replayed when that callback sets isGMConfigReady,
 * whether start succeeded or failed. The ATSDK side has no such gate, and until initMediation gets
 * past its config checks and start calls back, TTAdSdk requests stay queued.
 */
package com.valrera.android.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.mediation.msdk.GMADFullManager;
import com.valrera.android.sdk.mediation.msdk.GMADInterstitialManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager;
import com.valrera.android.sdk.mediation.msdk.GMADRewardManager2;
import com.valrera.android.sdk.mediation.msdk.GMAdID;
import com.valrera.android.sdk.mediation.topon.ATADFullManager;
import com.valrera.android.sdk.mediation.topon.ATADInterstitialManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager;
import com.valrera.android.sdk.mediation.topon.ATADRewardManager2;
import com.valrera.android.sdk.mediation.topon.ATAdID;
import com.valrera.android.sdk.mediation.topon.ATCustomAdapterUtil;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.service.InitConfigService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediationManger {
    /**
     * DataCenter key that records that the GM-first override has already been applied once.
     */
    private static final String MEDIATION_GM_FIRST = "MEDIATION_GM_FIRST";
    private static final int MEDIATION_SUPPORT_TOPON = 0;
    private static final int MEDIATION_SUPPORT_MSDK = 1;

    /**
     * -1 means not yet resolved; after the first getMediationSupport call it holds the resolved
     * value for the rest of the process.
     */
    private static int MEDIA_SUPPORT = -1;

    /**
     * Example: config says 0 and isGMFirst is true. On the first run the stored flag is 0, so this
     * process uses 1 and stores the flag. The next process finds the flag and keeps the configured
     * 0.
     */
    public static int getMediationSupport() {
        if (MEDIA_SUPPORT == -1) {
            MEDIA_SUPPORT = ServiceManager.getService(InitConfigService.class).getMediation();
            if (ServiceManager.getService(InitConfigService.class).isGMFirst()) {
                if (!hasGMFirst()) {
                    MEDIA_SUPPORT = MEDIATION_SUPPORT_MSDK;//修改媒介商
                }
                setGMFirst();
            }
        }
        return MEDIA_SUPPORT;
    }

    public static boolean hasGMFirst() {
        return DataCenter.getInt(MEDIATION_GM_FIRST, 0) == 1;
    }

    public static void setGMFirst() {
        DataCenter.putInt(MEDIATION_GM_FIRST, 1);
    }

    //------------sdk初始化 开始-------------
    public static void initMediation(Context context) {
        // Either check failing returns before touching any SDK and leaves isGMConfigReady false.
        // TTAdSdk-side splash and preload requests then keep queuing until a later call gets
        // through and start calls back.
        if (!ServiceManager.getService(InitConfigService.class).isConfigReady()) return;

        if (TrackingIOHelper.needCheckAttrChannel()) return;

        if (MEDIATION_SUPPORT_MSDK == getMediationSupport()) {
            //穿山甲sdk初始化
            TTAdSdk.init(context.getApplicationContext(), new TTAdConfig
                    .Builder()
                    .appName(UtilsHelper.getAppName(context))// 配置app名称，不同app利于穿山甲广告审核
                    .appId("YOUR_CSJ_APP_ID")// 穿山甲媒体id，必填
                    .useMediation(true) // 是否使用聚合功能
                    .setMediationConfig(new MediationConfig.Builder().setPublisherDid(UnityNative.getPhoneID())
                            .setHttps(true).setWxAppId(WxHandler.APP_ID).build())
                    .build()
            );
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    // The flag is set before draining, so requests arriving from now on run
                    // directly instead of joining the list.
                    isGMConfigReady = true;
                    onGMConfigReady();
                }

                @Override
                public void fail(int code, String msg) {
                    UnityNative.OnEvent("GMINITERROR:" + code + ":" + msg);
                    // Queued and later splash and preload requests still go to the SDK, whose
                    // load errors reach their listeners, so the splash screen is not left waiting.
                    isGMConfigReady = true;
                    onGMConfigReady();
                }
            });
        } else {
            // Only the TTAdSdk path sets isGMConfigReady; ATSDK requests in this class never wait
            // on it.
            ATSDK.setWXAppId(WxHandler.APP_ID);
            //topon sdk初始化
            ATSDK.init(context, "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
        }
    }
    //------------sdk初始化 结束-------------

    //GroMore初始化的等待任务列表
    private static final List<Runnable> GMWaitForReadyTaskList = new CopyOnWriteArrayList<>();

    /**
     * A caller that saw the flag false just before the start callback turned it true runs its
     * task here, after the queue has been drained, instead of losing it.
     */
    private static synchronized void addGMConfigReadyTask(Runnable runnable) {
        if (isGMConfigReady) {
            runnable.run();
            return;
        }
        GMWaitForReadyTaskList.add(runnable);
    }

    /**
     * Each task runs in isolation; a thrown exception is swallowed so the rest still run. Adding
     * waits for the drain to end, so no task is added while iterating and then cleared.
     */
    private static synchronized void onGMConfigReady() {
        for (Runnable runnable : GMWaitForReadyTaskList) {
            try {
                runnable.run();
            } catch (Exception ignore) {
            }
        }
        GMWaitForReadyTaskList.clear();
    }

    /**
     * volatile so the unlocked reads in showSplashAd and adPreLoad see the write made in the start
     * callback.
     */
    private static volatile boolean isGMConfigReady = false;

    /**
     * Both paths report through an ATSplashAdListener. On the TTAdSdk path every info and error
     * argument passed to it is null.
     */
    public static void showSplashAd(Activity activity, ViewGroup container, ATSplashAdListener callback) {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            if (!isGMConfigReady) {
                addGMConfigReadyTask(() -> {
                    // The queued task may run long after the call, so it drops the request if the
                    // activity is gone or finishing. Otherwise it re-enters this method, now past
                    // the readiness check.
                    if (activity == null || activity.isFinishing()) return;
                    showSplashAd(activity, container, callback);
                });
                return;
            }

            // Posting waits for the container's layout, so the width and height used as the
            // accepted image size reflect its laid-out size.
            container.post(() -> {
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(GMAdID.SPLASH)//广告位id
                        .setImageAcceptedSize(container.getWidth(), container.getHeight())
                        .setUserID(UnityNative.getPhoneID())//用户id
                        .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(false).setBidNotify(true).build())
                        .build();

                //创建TTAdNative
                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);

                //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
                UnityNative.OnEvent("GMSPLASH_LOAD_START");
                mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                    @Override
                    public void onSplashLoadSuccess() {

                    }

                    @Override
                    public void onSplashLoadFail(CSJAdError csjAdError) {
                        // Load and render failures both become onNoAdError(null), so the listener
                        // must handle a null error.
                        callback.onNoAdError(null);
                    }

                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd splashAd) {
                        // If the activity is finishing by render time, the ad is neither reported
                        // nor shown, and the listener receives no further call.
                        if (activity == null || activity.isFinishing()) return;
                        callback.onAdLoaded(false);
                        UnityNative.OnEvent("GMSPLASH_LOAD_OVER");
                        splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                            @Override
                            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                                callback.onAdShow(null);
                                UnityNative.OnEvent("GMSPLASH_SHOW");
                            }

                            @Override
                            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                                callback.onAdClick(null);
                            }

                            @Override
                            public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                                // Every close, whatever its int argument, is reported as a
                                // dismiss.
                                callback.onAdDismiss(null, null);
                            }
                        });

                        splashAd.showSplashView(container);
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                        callback.onNoAdError(null);
                    }
                }, 5000);
            });
        } else {
            // The listener is created inside the ATSplashAd constructor call, before splashAd is
            // assigned. It therefore reaches the ad through this holder, which is filled in just
            // after.
            ATSplashWrapper wrapper = new ATSplashWrapper();
            ATSplashAd splashAd = new ATSplashAd(activity, ATAdID.SPLASH_PLACEMENTID, new ATSplashAdListener() {
                @Override
                public void onAdLoaded(boolean isTimeout) {
                    // A load flagged as timed out is neither passed on nor shown; only the event
                    // is logged.
                    if (!isTimeout) {
                        callback.onAdLoaded(isTimeout);
                        wrapper.splashAd.show(activity, container);
                    }
                    UnityNative.OnEvent("ATSPLASH_LOAD_OVER");
                }

                @Override
                public void onAdLoadTimeout() {
                    callback.onAdLoadTimeout();
                }

                @Override
                public void onNoAdError(AdError adError) {
                    callback.onNoAdError(adError);
                }

                @Override
                public void onAdShow(ATAdInfo atAdInfo) {
                    callback.onAdShow(atAdInfo);
                    UnityNative.OnEvent("ATSPLASH_SHOW");
                }

                @Override
                public void onAdClick(ATAdInfo atAdInfo) {
                    callback.onAdClick(atAdInfo);
                }

                @Override
                public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                    callback.onAdDismiss(atAdInfo, null);
                }
            });
            wrapper.splashAd = splashAd;
            // An ad that is already ready is shown at once without a new load.
            if (splashAd.isAdReady()) {
                splashAd.show(activity, container);
            } else {
                // The load waits for layout so key_width and key_height carry the container's real
                // size; the custom adapter config is set right before loadAd.
                container.post(() -> {
                    Map<String, Object> map = new HashMap<>();
                    map.put("key_width", container.getWidth());
                    map.put("key_height", container.getHeight());
                    splashAd.setLocalExtra(map);
                    ATCustomAdapterUtil.setCustomConfig(ATCustomAdapterUtil.CUSTOM_ADAPTER_SPLASH);
                    splashAd.loadAd();
                });
            }
            // Logged on both the ready and the load path, before any load result.
            UnityNative.OnEvent("ATSPLASH_LOAD_START");
        }
    }

    private static class ATSplashWrapper {
        public ATSplashAd splashAd;
    }

    /**
     * Preloads the two reward slots and the full-screen slot, but not the interstitial. On the
     * TTAdSdk path it queues, like showSplashAd, until the SDK has started.
     */
    public static void adPreLoad(Activity activity) {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            if (!isGMConfigReady) {
                addGMConfigReadyTask(() -> {
                    adPreLoad(activity);
                });
                return;
            }
            GMADRewardManager.getInstance().loadRewardAd(null, null, false);
            GMADFullManager.getInstance().loadRewardAd(null, null, false);
            GMADRewardManager2.getInstance().loadRewardAd(null, null, false);
        } else {
            ATADRewardManager.getInstance().loadRewardAd(activity, null);
            ATADFullManager.getInstance().loadRewardAd(activity, null);
            ATADRewardManager2.getInstance().loadRewardAd(activity, null);
        }
    }

    /**
     * Each getter switches on the cached mediation value. Within one process all of them therefore
     * return managers from the same SDK, and callers see only the shared interface.
     */
    public static IAdVideoService getReward1Instance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADRewardManager.getInstance();
        } else {
            return ATADRewardManager.getInstance();
        }
    }

    public static IAdVideoService getReward2Instance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADRewardManager2.getInstance();
        } else {
            return ATADRewardManager2.getInstance();
        }
    }

    public static IAdInterService getInterInstance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADInterstitialManager.getInstance();
        } else {
            return ATADInterstitialManager.getInstance();
        }
    }

    public static IAdVideoService getFullInstance() {
        if (getMediationSupport() == MEDIATION_SUPPORT_MSDK) {
            return GMADFullManager.getInstance();
        } else {
            return ATADFullManager.getInstance();
        }
    }
}
