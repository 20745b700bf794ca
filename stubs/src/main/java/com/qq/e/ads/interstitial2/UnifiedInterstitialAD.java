// Stand-in for the GDT SDK: an interstitial; bidding win/loss notifications are only recorded.
package com.qq.e.ads.interstitial2;

import java.util.Map;

public class UnifiedInterstitialAD {
    private Map<String, Object> winNotification;
    private Map<String, Object> lossNotification;

    public void sendWinNotification(Map<String, Object> params) {
        winNotification = params;
    }

    public void sendLossNotification(Map<String, Object> params) {
        lossNotification = params;
    }
}
