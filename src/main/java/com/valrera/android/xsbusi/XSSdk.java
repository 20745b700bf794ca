package com.valrera.android.xsbusi;

import android.util.Log;

import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.TimeService;

public class XSSdk {
    private static final String TAG = "XSSdk";

    /** The one sink of the SDK's events: the log. */
    public static void onEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    /**
     * The json is logged as text and is never parsed.
     */
    public static void onEvent(String event, String json) {
        Log.i(TAG, "event " + event + " " + json);
    }

    /**
     * Comes from TimeService, not from System.currentTimeMillis.
     */
    public static long getCurrentTime() {
        return ServiceManager.getService(TimeService.class).getCurrentTime();
    }

    /** Nickname of the bound WeChat account. */
    public static String getUserName() {
        // Read from GameDataService each call, so it follows the latest refresh.
        return ServiceManager.getService(GameDataService.class).getNickName();
    }

    /** Avatar url of the bound WeChat account. */
    public static String getUserIcon() {
        return ServiceManager.getService(GameDataService.class).getHeadImgUrl();
    }
}
