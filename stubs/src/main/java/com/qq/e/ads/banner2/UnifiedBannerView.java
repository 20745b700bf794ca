// Stand-in for the GDT SDK: a plain banner view; loads on the main looper, reports exposure when attached.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class UnifiedBannerView extends View {
    /** eCPM of every stand-in banner, in fen. */
    private static final int ECPM = 1200;
    private final String posId;
    private final UnifiedBannerADListener listener;
    private int refresh;
    private boolean loaded;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public int getECPM() {
        return loaded ? ECPM : -1;
    }

    /**
     * Stored but unused; GDT refreshes the banner every so many seconds.
     */
    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            loaded = true;
            listener.onADReceive();
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) listener.onADExposure();
    }
}
