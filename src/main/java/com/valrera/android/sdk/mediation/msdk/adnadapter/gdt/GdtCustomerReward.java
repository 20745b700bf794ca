package com.valrera.android.sdk.mediation.msdk.adnadapter.gdt;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.util.HashMap;
import java.util.Map;

/**
 * GDT rewarded-video state for the custom network: per code id, the last GDT ad that filled and the
 * last that had no fill, which the managers use for bidding win/loss notices. No loader fills
 * these in this build, so the getters return null until one does.
 */
public class GdtCustomerReward {

    private static final Map<String, RewardVideoAD> filledAds = new HashMap<>();
    private static final Map<String, RewardVideoAD> emptyAds = new HashMap<>();

    public static RewardVideoAD getFilledRewardAdAd(String codeId) {
        return filledAds.get(codeId);
    }

    public static RewardVideoAD getEmptyRewardAdAd(String codeId) {
        return emptyAds.get(codeId);
    }
}
