/*
 * Plays bundled raw sound clips one at a time through a single MediaPlayer held by a lazily
 * created shared instance. Each play request first checks that the main activity reference is
 * still live, then creates and starts the player on a new background thread. A request that
 * arrives while a clip is playing is dropped, not queued. The player is released on completion or
 * on any failure, so the next request builds a fresh one.
 */
package com.valrera.android.xsbusi.utils;

import android.media.MediaPlayer;

import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.evvirex.android.yyjn.R;

public class MediaPlayerUtil {

    private static MediaPlayerUtil mediaPlayerUtil;

    private MediaPlayer mediaPlayer;

    public static MediaPlayerUtil getInstance() {
        if (mediaPlayerUtil == null) {
            mediaPlayerUtil = new MediaPlayerUtil();
        }

        return mediaPlayerUtil;
    }

    public void playWithdraw300Before() {
        startPlayer(R.raw.xx_before_300);
    }

    public void playWithdraw300After() {
        startPlayer(R.raw.xx_after_300);
    }

    public void playVoice(int type) {
        // Any type other than 0, 1 or 2 plays nothing.
        if (type == 0) {
            startPlayer(R.raw.xx_first_qiangtan);
        } else if (type == 1) {
            startPlayer(R.raw.xx_first_withdraw_tip);
        } else if (type == 2) {
            startPlayer(R.raw.xx_to_withdraw);
        }
    }

    public void startPlayer(int resID) {
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }

        new Thread(() -> {
            // One thread at a time checks, creates and starts, so a clip being started also wins.
            synchronized (this) {
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        return;
                    }
                    mediaPlayer = MediaPlayer.create(AdVideoHelper.mainActivity.get(), resID);
                    mediaPlayer.setOnCompletionListener(mp -> {
                        stopPlayer();
                    });
                    mediaPlayer.start();
                } catch (Exception e) {
                    stopPlayer();
                }
            }
        }).start();
    }

    /**
     * Locks the same instance monitor as the playback thread, so a stop cannot interleave with a
     * create-and-start.
     */
    public synchronized void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Returns false once completion or a failure has released the player and nulled the field.
     */
    public boolean getPlayerPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }
}
