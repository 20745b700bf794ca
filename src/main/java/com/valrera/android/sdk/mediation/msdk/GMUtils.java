package com.valrera.android.sdk.mediation.msdk;

import java.util.List;

public class GMUtils {

    /**
     * The highest eCPM among the ads cached behind a loaded GroMore ad (TTFullScreenVideoAd or
     * TTRewardVideoAd); 0 when none is found. GMUtils2 sorts its list highest first.
     */
    public static double getBestPriceInCacheNew(Object ad) {
        List<GMAdInfo> list = GMUtils2.getLoadedCacheList(ad);
        if (list.isEmpty()) {
            return 0;
        }
        return list.get(0).ecpm;
    }
}
