package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * A full-screen or rewarded video slot of one mediation SDK.
 */
public interface IAdVideoService {

    /**
     * The mediation manager writes the ad source id, the price and completion into adData while
     * the video shows.
     */
    void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listener);

    /**
     * May be null for a TopOn slot whose ad object was never created.
     */
    AdStatusInfo checkAdStatus();

    void clearPlay();

    void preLoad();

    String getVideoType();
}
