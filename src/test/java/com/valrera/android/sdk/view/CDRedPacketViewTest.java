/*
 * Checks the cooldown red packet view that appears over the game once a gate red packet config is
 * fetched. The test waits for the splash and the red packet config, then asks for a gate config so
 * the CD packet becomes the last content child. It then steps the clock one second at a time to
 * read the countdown. A tap during cooldown only shows a toast. A tap once the packet is ready
 * claims through the service, raises the balance and restarts the countdown, and a later gate must
 * not add a second packet.
 */
package com.valrera.android.sdk.view;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evvirex.android.yyjn.MainActivity;
import com.valrera.android.SdkTestBase;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CDRedPacketViewTest extends SdkTestBase {

    /** With cdOpen, a gate red packet brings the CD packet: 10 s of cooldown, then a tap claims and restarts it. */
    @Test
    public void countsDownThenClaims() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        waitFor("splash closed", () -> ((FrameLayout) content.getChildAt(0)).getChildCount() == 0);
        RedPacketServiceV3 redPackets = ServiceManager.getService(RedPacketServiceV3.class);
        waitFor("config", redPackets::isConfigReady);
        redPackets.getWinRewardConfig(1);
        awaitCallback("redpacket_config");
        // A short idle lets the view be added on the main looper before it is looked up.
        idle(10);
        CDRedPacketView packet = (CDRedPacketView) content.getChildAt(content.getChildCount() - 1);
        TextView cd = packet.findViewById(R.id.cdText);
        assertEquals("00:10", cd.getText().toString());
        Screens.png("cd_redpacket", game.getWindow().getDecorView());
        packet.performClick();
        assertEquals("红包CD中", ShadowToast.getTextOfLatestToast());
        StringBuilder seen = new StringBuilder();
        // Ten one-second steps count 00:10 down; the tenth shows the ready text instead of 00:00.
        for (int i = 0; i < 10; i++) {
            idle(1000);
            seen.append(cd.getText()).append(' ');
        }
        assertEquals("00:09 00:08 00:07 00:06 00:05 00:04 00:03 00:02 00:01 可领取 ", seen.toString());
        Screens.png("cd_redpacket_ready", game.getWindow().getDecorView());

        String balance = XSBusiSdk.getUserAmount();
        // Cleared so awaitCallback waits for this claim's callback, not an earlier one.
        callbacks.clear();
        packet.performClick();
        assertEquals("0", JSON.parseObject(awaitCallback("redpacket_got")).getString("code"));
        waitFor("countdown again", () -> "00:10".equals(cd.getText().toString()));
        assertTrue(Float.parseFloat(XSBusiSdk.getUserAmount()) > Float.parseFloat(balance));
        callbacks.clear();
        redPackets.getWinRewardConfig(1);
        awaitCallback("redpacket_config");
        idle(10);
        // Two children: the first content child and the single CD packet.
        assertEquals("one CD packet however many gates", 2, content.getChildCount());
    }
}
