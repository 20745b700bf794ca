package com.valrera.android.sdk.mediation;

import android.app.Activity;

import com.valrera.android.xsbusi.database.DataCenter;

import java.lang.ref.WeakReference;

/**
 * Holds the game's activity that ads are shown on, and counts the videos played on this install.
 */
public class AdVideoHelper {
    private static final String KEY_VIDEO_COUNT = "VIDEO_PLAY_COUNT";

    /**
     * Set by the game's activity; every ad manager shows on it.
     */
    public static WeakReference<Activity> mainActivity;

    private static AdVideoHelper instance;

    public static AdVideoHelper getInstance() {
        if (instance == null) {
            instance = new AdVideoHelper();
        }
        return instance;
    }

    /**
     * TopOn reports the eCPM as a double.
     */
    public void onVideoPlay(double ecpm) {
        addVideoCount();
    }

    /**
     * GroMore reports the eCPM as a String in cents.
     */
    public void onVideoPlay(String ecpm) {
        addVideoCount();
    }

    private synchronized void addVideoCount() {
        // Synchronized so two plays at once cannot both read the same count, e.g. 4 must become 6
        // and not 5.
        DataCenter.putInt(KEY_VIDEO_COUNT, getVideoCount() + 1);
    }

    /**
     * Videos played so far; kept across restarts.
     */
    public int getVideoCount() {
        // 0 on a fresh install.
        return DataCenter.getInt(KEY_VIDEO_COUNT, 0);
    }
}
