// Stand-in for the GDT SDK: reward video load callbacks.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

public interface RewardVideoADListener {
    void onADLoad();

    void onNoAD(AdError adError);
}
