/*
 * Runs the shared ad tests with the init config's mediation set to 0 and gmFirst false, and checks
 * chosen placements against TopOn's slot ids.
 */
package com.valrera.android.sdk.mediation;

import com.valrera.android.sdk.mediation.topon.ATAdID;

import org.junit.BeforeClass;

/**
 * The ad jobs on TopOn.
 */
public class TopOnMediationTest extends MediationTestBase {

    @BeforeClass
    public static void topOn() {
        server.data().getJSONObject("initConfig").put("mediation", 0);
        server.data().getJSONObject("initConfig").put("gmFirst", false);
    }

    @Override
    protected String[] slotIds() {
        return new String[]{ATAdID.getRewardAdId(), ATAdID.getReward2AdId(), ATAdID.getFullAdId()};
    }
}
