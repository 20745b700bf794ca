package com.valrera.android.xsbusi.module;

/**
 * A lucky-draw reward kept for a lucky withdraw; rewardType 1 is cash, expireTimeStamp in ms.
 */
public class LuckDrawReward {
    public int rewardType;
    public String rewardValue;
    /**
     * A reward whose expireTimeStamp is at or before XSSdk.getCurrentTime is dropped by
     * LuckDrawServiceV3.
     */
    public long expireTimeStamp;
}
