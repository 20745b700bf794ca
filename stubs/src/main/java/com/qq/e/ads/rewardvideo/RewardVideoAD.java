// Stand-in for the GDT SDK: a reward video; loads on the main looper (an empty posId gets no ad); bidding win/loss notifications are only recorded.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public class RewardVideoAD {
    /** eCPM of every stand-in reward video, in fen. */
    private static final int ECPM = 1500;
    /** Error code reported when a posId has no ad. */
    private static final int NO_AD = 1;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private Map<String, Object> winNotification;
    private Map<String, Object> lossNotification;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(NO_AD, "no ad"));
                return;
            }
            loaded = true;
            listener.onADLoad();
        });
    }

    public int getECPM() {
        return loaded ? ECPM : -1;
    }

    public void sendWinNotification(Map<String, Object> params) {
        winNotification = params;
    }

    public void sendLossNotification(Map<String, Object> params) {
        lossNotification = params;
    }
}
