package com.valrera.android.xsbusi.utils;

import com.valrera.android.xsbusi.XSSdk;

public class XSSDKDebug {

    /** Reports an SDK error tag as an event. */
    public static void onError(String tag) {
        // SDK errors go out through the ordinary event channel, with the tag as the event name.
        XSSdk.onEvent(tag);
    }
}
