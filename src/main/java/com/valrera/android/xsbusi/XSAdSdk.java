package com.valrera.android.xsbusi;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdStatusInfo;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.IAdVideoService;
import com.valrera.android.sdk.mediation.MediationManger;

/**
 * Shows videos and interstitials for the SDK through the mediation chosen by MediationManger.
 */
public class XSAdSdk {
    /**
     * Error a manager reports while a load is still running; the ad is played when it arrives.
     */
    private static final String CODE_LOADING = "2005";

    /**
     * Minimum time between the end of one video and the start of the next (unless cdIgnor).
     */
    private static final long AD_CD = 10 * 1000;

    /**
     * Set when a video reports its reward result. At 0 no video has ended, so the first call is
     * never held back.
     */
    private static volatile long lastAdOverTime = 0;

    public static void showAd(AdData adData, VideoRewardCallback callback) {
        // For example, a video that ended at 100000 ms holds back new calls until 110000 ms.
        // cdIgnor skips this check.
        if (!adData.isCdIgnor() && System.currentTimeMillis() - lastAdOverTime < AD_CD) {
            callback.onAdCD();
            return;
        }
        IAdVideoService service;
        // Every type other than "full_video" is shown as a reward video.
        if ("full_video".equals(adData.getType())) {
            service = MediationManger.getFullInstance();
        } else {
            service = MediationManger.getReward1Instance();
            IAdVideoService second = MediationManger.getReward2Instance();
            AdStatusInfo firstStatus = service.checkAdStatus();
            AdStatusInfo secondStatus = second.checkAdStatus();
            // The second slot plays when only it is ready, or when both are and it pays more.
            if (isReady(secondStatus) && (!isReady(firstStatus) || secondStatus.getPrice() > firstStatus.getPrice())) {
                service = second;
            }
        }
        service.showVideo(AdVideoHelper.mainActivity.get(), adData, new OnAdShowListner() {
            @Override
            public void error(String code, AdData adData) {
                // A "2005" error is not passed on, because the ad still plays when the load
                // finishes.
                if (isMindError(code)) {
                    callback.onAdError();
                }
            }

            @Override
            public void adShow(AdData adData) {
            }

            @Override
            public void startPlay(AdData adData) {
                callback.onAdPlay();
            }

            @Override
            public void reward(boolean rewarded, AdData adData) {
                // The cooldown starts here whether or not the video rewarded.
                lastAdOverTime = System.currentTimeMillis();
                if (rewarded) {
                    callback.onAdOver();
                } else {
                    // A video that ended without a reward reaches the caller as an error.
                    callback.onAdError();
                }
            }
        });
    }

    /**
     * A null status counts as not ready.
     */
    private static boolean isReady(AdStatusInfo info) {
        return info != null && info.isReady();
    }

    /**
     * Shows an interstitial; scene names the placement, e.g. "insertion_1002_0.3".
     */
    public static void showInterVideo(String scene) {
        // The scene serves as both the id and the source of the ad.
        AdData adData = new AdData();
        adData.setId(scene);
        adData.setSource(scene);
        // Every outcome is ignored, so the caller gets no feedback on the interstitial.
        MediationManger.getInterInstance().show(AdVideoHelper.mainActivity.get(), adData, new OnAdShowListner() {
            @Override
            public void error(String code, AdData adData) {
            }

            @Override
            public void adShow(AdData adData) {
            }

            @Override
            public void startPlay(AdData adData) {
            }

            @Override
            public void reward(boolean rewarded, AdData adData) {
            }
        });
    }

    /**
     * True when the error ended the load; false for "2005", which only says a load is running.
     */
    public static boolean isMindError(String code) {
        return !CODE_LOADING.equals(code);
    }

    public interface OnAdShowListner {
        void error(String code, AdData adData);

        void adShow(AdData adData);

        void startPlay(AdData adData);

        void reward(boolean rewarded, AdData adData);
    }

    public interface VideoRewardCallback {
        void onAdPlay();

        void onAdOver();

        void onAdError();

        void onAdCD();
    }
}
