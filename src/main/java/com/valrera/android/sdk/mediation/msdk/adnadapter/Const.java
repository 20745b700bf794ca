package com.valrera.android.sdk.mediation.msdk.adnadapter;

/**
 * Constants shared by the custom-network loaders.
 */
public class Const {
    /**
     * Load-failure code the custom loaders report when the network gives no error of its own.
     */
    public static final int LOAD_ERROR = -1;
}
