package com.evvirex.android.yyjn;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.mediation.MediationManger;
import com.valrera.android.sdk.view.SplashLayer;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.InitConfigService;

import java.lang.ref.WeakReference;

/**
 * The game's activity. In the real product this is the game engine's player; here its content is
 * an empty game area. It shows the splash ad under a {@link SplashLayer} once the init config
 * (which picks the mediation) has arrived, then preloads the ads.
 */
public class MainActivity extends Activity {
    private SplashLayer splashLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout gameArea = new FrameLayout(this);
        setContentView(gameArea);
        // Set before any ad can show, since every ad manager shows on this activity; held weakly
        // so the static field does not keep a finished activity alive.
        AdVideoHelper.mainActivity = new WeakReference<>(this);
        splashLayer = new SplashLayer(this);
        gameArea.addView(splashLayer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The splash waits for the init config because that config picks the mediation; nothing is
        // shown until it arrives.
        ServiceManager.getService(InitConfigService.class).setOnConfigReady(
                () -> MediationManger.showSplashAd(this, gameArea, new ATSplashAdListener() {
                    @Override
                    public void onAdLoaded(boolean isTimeout) {
                    }

                    @Override
                    public void onAdLoadTimeout() {
                        onSplashOver();
                    }

                    @Override
                    public void onNoAdError(AdError adError) {
                        onSplashOver();
                    }

                    @Override
                    public void onAdShow(ATAdInfo atAdInfo) {
                    }

                    @Override
                    public void onAdClick(ATAdInfo atAdInfo) {
                    }

                    @Override
                    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo extraInfo) {
                        onSplashOver();
                    }
                }));
    }

    /**
     * Timeout, no fill and dismissal all end here, so the layer is removed and the other ads
     * preload only once the splash is over.
     */
    private void onSplashOver() {
        splashLayer.dismiss();
        MediationManger.adPreLoad(this);
    }
}
