package com.valrera.android.xsbusi.bridge;

import android.util.Log;

/**
 * Holds the bridge through which the SDK reports to the game. Until the game registers one with
 * setBridge, each callback is only written to the log.
 */
public class BridgeHelper {

    private static final String TAG = "BridgeHelper";

    public interface IBridge {
        void XSSdkCallback(String action, String json);
    }

    private static final IBridge LOG_BRIDGE = (action, json) -> Log.i(TAG, action + " " + json);

    /**
     * Null until the game calls setBridge; setBridge(null) brings back the logging bridge.
     */
    private static IBridge bridge;

    public static void setBridge(IBridge gameBridge) {
        bridge = gameBridge;
    }

    public static IBridge getBridge() {
        // Callers never get null: with no bridge set, each callback goes to LOG_BRIDGE.
        return bridge != null ? bridge : LOG_BRIDGE;
    }
}
