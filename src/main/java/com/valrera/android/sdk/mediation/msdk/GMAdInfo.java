package com.valrera.android.sdk.mediation.msdk;

/**
 * Pairs an ad network name with its eCPM; GMUtils returns lists of these sorted by ecpm, highest
 * first.
 */
public class GMAdInfo {
    public String adn;
    public double ecpm;

    public GMAdInfo(String adnName, double ecpm) {
        super();
        adn = adnName;
        this.ecpm = ecpm;
    }
}
