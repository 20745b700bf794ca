/*
 * Loads a GDT reward video on a pool thread for a custom-network slot of the mediation SDK and
 * reports the outcome through callLoadSuccess or callLoadFail. The GDT ad is created with the
 * network slot id from the service config, while the static maps are keyed by the mediation code
 * id of the AdSlot, so the two ids are not interchangeable. Each load replaces mRewardVideoAD and
 * overwrites the map entry for its code id, and the static getters let other code find the latest
 * ad for that id.
 */
package com.valrera.android.sdk.mediation.msdk.adnadapter.gdt;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.valrera.android.sdk.mediation.msdk.adnadapter.Const;
import com.valrera.android.sdk.mediation.msdk.adnadapter.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom-network reward video loader for the mediation SDK, backed by a GDT RewardVideoAD. Per code
 * id it keeps the last GDT ad that filled and the last that had no fill, which the managers use for
 * bidding win/loss notices.
 */
public class GdtCustomerReward extends MediationCustomRewardVideoLoader {

    private final static String TAG = "GdtCustomerReward";

    /**
     * Static, so entries outlive the loader instance; a later load for the same code id replaces
     * the earlier entry, and nothing here removes one.
     */
    private static final Map<String, RewardVideoAD> filledAds = new HashMap<>();
    private static final Map<String, RewardVideoAD> emptyAds = new HashMap<>();

    /**
     * The ad of this loader's latest load; the listener reads it back through this field, which
     * works because loadAD runs only after the assignment.
     */
    private RewardVideoAD mRewardVideoAD;

    @Override
    public void load(Context context, AdSlot adSlot, final MediationCustomServiceConfig serviceConfig) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // The key under which the load's outcome is recorded.
                final String codeId = adSlot.getCodeId();
                mRewardVideoAD = new RewardVideoAD(context, serviceConfig.getADNNetworkSlotId(), new RewardVideoADListener() {
                    @Override
                    public void onADLoad() {
                        // Recorded before success is reported, so code reacting to callLoadSuccess
                        // can already find the ad by code id.
                        filledAds.put(codeId, mRewardVideoAD);
                        // In bidding mode the GDT eCPM is passed as the bid price, with negative
                        // values clamped to 0.
                        if (isBidding()) {
                            double ecpm = mRewardVideoAD.getECPM();
                            if (ecpm < 0) {
                                ecpm = 0;
                            }
                            Log.e(TAG, "ecpm:" + ecpm);
                            callLoadSuccess(ecpm);
                        } else {
                            callLoadSuccess();
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        // Recorded before the failure is reported; a null error is reported as
                        // Const.LOAD_ERROR with "no ad".
                        emptyAds.put(codeId, mRewardVideoAD);
                        if (adError != null) {
                            callLoadFail(adError.getErrorCode(), adError.getErrorMsg());
                        } else {
                            callLoadFail(Const.LOAD_ERROR, "no ad");
                        }
                    }
                });
                mRewardVideoAD.loadAD();
            }
        });
    }

    /**
     * Only bidding type 1 counts as bidding; any other value takes the success path without a
     * price.
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    /**
     * Null when no load for this code id has filled yet; the same holds for the empty map.
     */
    public static RewardVideoAD getFilledRewardAdAd(String codeId) {
        return filledAds.get(codeId);
    }

    public static RewardVideoAD getEmptyRewardAdAd(String codeId) {
        return emptyAds.get(codeId);
    }
}
