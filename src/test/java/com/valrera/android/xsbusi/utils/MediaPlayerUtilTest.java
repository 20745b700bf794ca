package com.valrera.android.xsbusi.utils;

import android.media.MediaPlayer;

import com.evvirex.android.yyjn.MainActivity;
import com.valrera.android.SdkTestBase;
import com.valrera.android.xsbusi.XSBusiSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MediaPlayerUtilTest extends SdkTestBase {

    /** A voice asked for while another starts or plays is dropped, not queued; after the end the next one plays. */
    @Test
    public void oneClipAtATime() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Every clip lasts 1000 ms and prepares at once, so the wait for its end stays short.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            LockSupport.parkNanos(100_000_000); // a slow start: the second request comes while the first is made
        });
        MediaPlayerUtil voices = MediaPlayerUtil.getInstance();
        XSBusiSdk.playVoice(0);
        // Asked for while the first player is still being made, so it is dropped.
        XSBusiSdk.playVoice(1);
        waitFor("first clip", voices::getPlayerPlaying);
        // Gives a queued second clip time to start; only one player shows it was dropped.
        Thread.sleep(300);
        assertEquals(1, players.size());
        waitFor("first clip over", () -> !voices.getPlayerPlaying());
        // After the end no dropped clip starts on its own.
        idle(2000);
        assertFalse(voices.getPlayerPlaying());
        XSBusiSdk.playVoice(2);
        waitFor("next clip", voices::getPlayerPlaying);
        assertEquals(2, players.size());
    }
}
