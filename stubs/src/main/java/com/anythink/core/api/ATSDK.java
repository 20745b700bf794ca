// Stand-in for the TopOn SDK: entry point; records the init settings and custom adapter configs.
package com.anythink.core.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Only stores the values, whereas the real init starts the SDK.
 */
public class ATSDK {
    private static final Map<String, ATCustomAdapterConfig> CUSTOM_ADAPTER_CONFIGS = new HashMap<>();
    private static String wxAppId;
    private static String appId;
    private static String appKey;

    public static void setWXAppId(String wxAppId) {
        ATSDK.wxAppId = wxAppId;
    }

    public static void init(Context context, String appId, String appKey) {
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
    }

    public static void addCustomAdapterConfig(String adapterClassName, ATCustomAdapterConfig config) {
        CUSTOM_ADAPTER_CONFIGS.put(adapterClassName, config);
    }
}
