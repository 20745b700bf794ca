package com.valrera.android.xsbusi.gamemodule;

/**
 * Outcome of one lucky draw; rewardType 1 is cash.
 */
public class LuckDrawResult {
    public int rewardType;
    /**
     * rewardValue is the server's String and is not parsed here.
     */
    public String rewardValue;
}
