// Stand-in for the GDT SDK: a reward video; bidding win/loss notifications are only recorded.
package com.qq.e.ads.rewardvideo;

import java.util.Map;

public class RewardVideoAD {
    private Map<String, Object> winNotification;
    private Map<String, Object> lossNotification;

    public void sendWinNotification(Map<String, Object> params) {
        winNotification = params;
    }

    public void sendLossNotification(Map<String, Object> params) {
        lossNotification = params;
    }
}
