package com.valrera.android.xsbusi.patch;

import com.valrera.android.xsbusi.XSSdk;

/**
 * Receives the ad actions ("onRewardClick", "onFullVideoAdClick") and reports them as events.
 */
public class PatchHelper {
    /**
     * A single eager instance, so getInstance never returns null.
     */
    private static final PatchHelper instance = new PatchHelper();

    public static PatchHelper getInstance() {
        return instance;
    }

    public void onPatchAction(String action) {
        // The action String is used unchanged as the event name.
        XSSdk.onEvent(action);
    }
}
