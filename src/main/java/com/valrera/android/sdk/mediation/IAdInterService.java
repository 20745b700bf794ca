package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

/**
 * The interstitial slot of one mediation SDK.
 */
public interface IAdInterService {

    /**
     * adData is the request; the managers write what they learn while showing back into it.
     */
    void show(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listener);
}
