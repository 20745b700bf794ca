/*
 * Holds ad-format names and placement IDs for the mediation SDK. Most placement IDs are private
 * and are returned unchanged by getters, while the splash ID is public. Each reward manager uses
 * its own reward getter, one per slot.
 */
package com.valrera.android.sdk.mediation.topon;

import java.util.HashMap;

public class ATAdID {

  public static final String APPID = "YOUR_APP_ID";
  public static final String APP_SECRET = "YOUR_APP_SECRET";

  /**
   * Format name strings; the getters in this class do not use them.
   */
  public static final String REWARD_VIDEO = "reward_video";
  public static final String INTERSTITIAL = "interstitial";
  public static final String FULL_VIDEO = "full_video";
  public static final String NATIVE_AD = "native";
  public static final String BANNER_AD = "banner";


  private static final String REWARD_PLACEMENTID = "b1fb4mollnbes9";  //激励视频广告ID

  /**
   * Used by ATADRewardManager2, while ATADRewardManager uses the first reward placement.
   */
  private static final String REWARD_PLACEMENTID2 = "b1fb4mollnbnpf";  //激励视频广告ID2

  private static final String INTERSTITIAL_PLACEMENTID = "b1fb4mollnatfv";//插屏广告ID

  private static final String FULL_PLACEMENTID = "b1fb4mollnaeq2";//全屏广告ID

  private static final String NATIVE_PLACEMENTID = "b6221b270ef682";//信息流广告ID

  private static final String BANNER_PLACEMENTID = "b6221b271eda6d";//banner广告ID

  public static final String SPLASH_PLACEMENTID = "b1fb4mollnb976";//开屏广告ID


  /**
   * Public mutable maps that nothing in this class reads or fills.
   */
  public static HashMap<String, String> hashMapFull = new HashMap<String, String>();
  public static HashMap<String, String> hashMapReward = new HashMap<String, String>();

  /**
   * Has no body, so calling it changes nothing.
   */
  public static void init() {
  }


  public static String getFullAdId() {
    return FULL_PLACEMENTID;
  }

  public static String getRewardAdId() {
    return REWARD_PLACEMENTID;

  }

  public static String getReward2AdId() {
    return REWARD_PLACEMENTID2;

  }


  public static String getInterAdId() {
    return INTERSTITIAL_PLACEMENTID;
  }

}
