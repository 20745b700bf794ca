/*
 * Reads the CHANNEL meta-data of the app's own package once and caches it for all later calls; the
 * lookup needs XSBusi.context to be set.
 */
package com.valrera.android.sdk.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valrera.android.xsbusi.XSBusi;

/**
 * The install channel: the application meta-data "CHANNEL" of the manifest.
 */
public class ChannelTools {
    /** Returned when the app carries no channel. */
    private static final String DEFAULT_CHANNEL = "EE_DEFAUL";
    /**
     * Null until the first getChannel call, after which it is never null.
     */
    private static String channel;

    public static String getChannel() {
        if (channel == null) {
            String value = null;
            try {
                ApplicationInfo info = XSBusi.context.getPackageManager()
                        .getApplicationInfo(XSBusi.context.getPackageName(), PackageManager.GET_META_DATA);
                // String.valueOf also covers non-string meta-data, so an integer 1001 becomes
                // "1001".
                if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                    value = String.valueOf(info.metaData.get("CHANNEL"));
                }
            } catch (Exception e) {
            }
            // A failed lookup, a missing key or an empty value all give DEFAULT_CHANNEL, which is
            // cached too, so the lookup is not retried.
            channel = value == null || value.isEmpty() ? DEFAULT_CHANNEL : value;
        }
        return channel;
    }
}
