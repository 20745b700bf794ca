/*
 * Holds the ad placement IDs and ad-type keys as static constants. The getters return the
 * full-screen, interstitial and two rewarded placement IDs directly, with no lookup and no state.
 */
package com.valrera.android.sdk.mediation.msdk;

import java.util.HashMap;

public class GMAdID {

    //广点通appid
    public static final String ADKEY = "YOUR_GDT_APP_ID";

    //开屏广告
    public static final String SPLASH = "102635715";

    //沉浸式banner
    private static final String BANNER_PLACEMENTID = "";

    //全屏视频
    private static final String FULL_PLACEMENTID = "102635531";

    //原生广告
    private static final String NATIVE_PLACEMENTID = "";

    //激励视频
    private static final String REWARD_PLACEMENTID = "102636205";

    private static final String REWARD_PLACEMENTID2 = "102636204";

    //插屏广告
    private static final String INTERSTITIAL_PLACEMENTID = "102636206";

    //gdt自定义广告位的key
    public static final String KEY_CUSTOM_ADID_4GDT = "custom_adid_4gdt";

    /**
     * GMUtils.findEcpm accepts this same literal as an ad network name when it reads cached ads.
     */
    public static final String GDTBIDDING_ADNETWORKNAME = "YLHBidding";

    /**
     * Each ad-type key is a distinct literal, so the keys can be told apart by string equality or
     * used as map keys without collision.
     */
    public static final String BANNER_AD = "banner";
    public static final String FULL_VIDEO = "full_video";
    public static final String NATIVE_AD = "native";
    public static final String REWARD_VIDEO = "reward_video";
    public static final String INTERSTITIAL = "interstitial";

    //保存每个广生位使用的第三方广告位id
    public static HashMap<String, String> hashMapFull = new HashMap<>();
    /**
     * Both maps are public, static and mutable, so all code in the process shares the same
     * instances. HashMap is not synchronized, so use from several threads needs outside ordering.
     */
    public static HashMap<String, String> hashMapReward = new HashMap<>();

    public static void init() {
    }

    /**
     * 获取全屏视频广告ID
     *
     * @return
     */
    public static String getFullAdId() {
        // Each getter returns a compile-time constant, so the result is the same on every call and
        // needs no setup first.
        return FULL_PLACEMENTID;
    }

    /**
     * 获取插屏广告ID
     *
     * @return
     */
    public static String getInterAdId() {
        return INTERSTITIAL_PLACEMENTID;
    }

    /**
     * 获取激励视频广告ID
     *
     * @return
     */
    public static String getRewardAdId() {
        return REWARD_PLACEMENTID;
    }

    /**
     * The second rewarded slot is a separate value from the one getRewardAdId returns, so callers
     * can pick between the two rewarded placements.
     */
    public static String getReward2AdId() {
        return REWARD_PLACEMENTID2;
    }
}
