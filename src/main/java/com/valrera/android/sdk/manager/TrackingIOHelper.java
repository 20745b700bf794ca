package com.valrera.android.sdk.manager;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.InitConfigService;

/**
 * Attribution state of the install, as the server's init config reports it.
 */
public class TrackingIOHelper {

    public static boolean hasTKIOAttr() {
        // Read on every call, so the answer follows the latest config.
        return ServiceManager.getService(InitConfigService.class).hasAttribution();
    }

    /** A coop channel without attribution waits for it before the ads start. */
    public static boolean needCheckAttrChannel() {
        // A non-coop channel never waits, whatever its attribution state.
        return ServiceManager.getService(InitConfigService.class).isCoopChannel() && !hasTKIOAttr();
    }
}
