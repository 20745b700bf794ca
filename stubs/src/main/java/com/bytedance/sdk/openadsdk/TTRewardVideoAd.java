// Stand-in for the CSJ/GroMore SDK: a loaded reward video; a show reports shown, reward, complete, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public class TTRewardVideoAd {
    private final TTMediationManager mediationManager;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String slotId) {
        mediationManager = new TTMediationManager(slotId);
    }

    public TTMediationManager getMediationManager() {
        return mediationManager;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows nothing, ignoring the activity, where the real ad plays a video; next main-looper turn
     * the reward is always granted, amount one.
     */
    public void showRewardVideoAd(Activity activity) {
        mediationManager.shown = true;
        TTAdManager.post(() -> {
            RewardAdInteractionListener l = listener;
            if (l == null) return;
            l.onAdShow();
            l.onRewardVerify(true, 1, "", 0, "");
            l.onRewardArrived(true, 0, new Bundle());
            l.onVideoComplete();
            l.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onSkippedVideo();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }
}
