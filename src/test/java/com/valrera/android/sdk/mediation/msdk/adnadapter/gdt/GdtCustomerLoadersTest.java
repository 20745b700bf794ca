/*
 * Drives the GDT reward, full video and interstitial custom loaders under Robolectric and checks
 * the static slots they keep for each outcome. Each test starts loads with an AdSlot code id and a
 * service config, waits for the asynchronous answers, then reads the static getters for the filled
 * and the empty ad. In these tests a non-empty position id fills with an eCPM and an empty one
 * gets no fill, so each load is recorded on one side only.
 */
package com.valrera.android.sdk.mediation.msdk.adnadapter.gdt;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.valrera.android.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The GDT reward, full video and interstitial loaders as the mediation SDK loads them: each keeps
 * the ad that filled and the one that had none, for the managers' win/loss notices.
 */
public class GdtCustomerLoadersTest extends SdkTestBase {
    /**
     * Synchronized because the load callbacks may run off the test thread; each entry is one
     * outcome.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    private static AdSlot slot(String codeId) {
        return new AdSlot.Builder().setCodeId(codeId).build();
    }

    private static MediationCustomServiceConfig config(String posId) {
        return new MediationCustomServiceConfig(posId);
    }

    /**
     * Subclasses the reward loader to turn its callbacks into tagged strings, e.g. a success with
     * eCPM 1500 becomes "fill bid 1500.0".
     */
    private GdtCustomerReward reward(String name) {
        return new GdtCustomerReward() {
            @Override
            public void callLoadSuccess(double ecpm) {
                results.add(name + " bid " + ecpm);
            }

            @Override
            public void callLoadFail(int code, String msg) {
                results.add(name + " failed");
            }
        };
    }

    @Test
    public void rewardKeepsFilledAndEmptyAdPerCodeId() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        reward("fill").load(activity, slot("r1"), config("6012345678901"));
        reward("empty").load(activity, slot("r2"), config(""));
        waitFor("two loads", () -> results.size() == 2);
        // Sorting fixes the expected string whichever of the two loads answers first.
        Collections.sort(results);
        assertEquals("[empty failed, fill bid 1500.0]", results.toString());
        // Slots are kept per code id: r1 holds only the filled ad and r2 only the empty one.
        assertEquals(1500, GdtCustomerReward.getFilledRewardAdAd("r1").getECPM());
        assertNull(GdtCustomerReward.getEmptyRewardAdAd("r1"));
        assertNotNull(GdtCustomerReward.getEmptyRewardAdAd("r2"));
        assertNull(GdtCustomerReward.getFilledRewardAdAd("r2"));
    }

    @Test
    public void fullVideoKeepsFilledAdAndInterstitialEmptyAd() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        new GdtCustomerFullVideo().load(activity, slot("f1"), config("7012345678901"));
        new GdtCustomerInterstitial().load(activity, slot("i1"), config(""));
        // Waits on the static getters because these loaders run without overridden callbacks to
        // report through.
        waitFor("both ads", () -> GdtCustomerFullVideo.getFilledFullAd() != null
                && GdtCustomerInterstitial.getEmptyInterAd() != null);
        assertEquals(900, GdtCustomerFullVideo.getFilledFullAd().getECPM());
        assertNull(GdtCustomerFullVideo.getEmptyFullAd());
        assertNull(GdtCustomerInterstitial.getFilledInterAd());
    }
}
