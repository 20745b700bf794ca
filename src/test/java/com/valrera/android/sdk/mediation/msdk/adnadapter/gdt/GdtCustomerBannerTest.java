package com.valrera.android.sdk.mediation.msdk.adnadapter.gdt;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.valrera.android.SdkTestBase;
import com.valrera.android.sdk.mediation.msdk.adnadapter.Const;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The GDT banner as the mediation SDK loads it: on the main thread, it needs an Activity, and bids
 * with its eCPM.
 */
public class GdtCustomerBannerTest extends SdkTestBase {
    /**
     * Load results can be added from threads other than the test's, so the list is synchronized.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    /** Records a result, marked when it comes off the main thread, where the banner view lives. */
    private void add(String result) {
        // The thread check happens as the result arrives, so a load finishing elsewhere shows up
        // in the compared text.
        results.add(Looper.myLooper() == Looper.getMainLooper() ? result : result + " off the main thread");
    }

    /**
     * Each banner reports its bidding type and turns the success and failure calls into named
     * lines instead of passing them on.
     */
    private GdtCustomerBanner banner(String name, int biddingType) {
        return new GdtCustomerBanner() {
            @Override
            public int getBiddingType() {
                return biddingType;
            }

            @Override
            public void callLoadSuccess(double ecpm) {
                add(name + " bid " + ecpm);
            }

            @Override
            public void callLoadSuccess() {
                add(name + " loaded");
            }

            @Override
            public void callLoadFail(int code, String msg) {
                add(name + " failed " + code);
            }
        };
    }

    @Test
    public void loadsOnAnActivityOnly() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MediationCustomServiceConfig config = new MediationCustomServiceConfig("4090398440079274");
        // Bidding type 1 is expected to report its eCPM through callLoadSuccess(double), and type
        // 0 to use the plain callLoadSuccess().
        banner("bidding", 1).load(activity, null, config);
        banner("waterfall", 0).load(activity, null, config);
        // An Application context instead of an Activity is expected to fail with Const.LOAD_ERROR.
        banner("app", 1).load(activity.getApplication(), null, config);
        waitFor("three loads", () -> results.size() == 3);
        // Loads may finish in any order, so the lines are sorted before comparing; the expected
        // string is already in that sorted order.
        Collections.sort(results);
        assertEquals("[app failed " + Const.LOAD_ERROR + ", bidding bid 1200.0, waterfall loaded]", results.toString());
    }
}
