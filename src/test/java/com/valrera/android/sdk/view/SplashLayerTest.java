package com.valrera.android.sdk.view;

import android.view.ViewGroup;

import com.evvirex.android.yyjn.MainActivity;
import com.valrera.android.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashLayerTest extends SdkTestBase {

    /** The game starts under the black loading layer, which fades out and leaves once the splash ad is over. */
    @Test
    public void fadesOutAndLeaves() {
        // With the choreographer paused, the fade moves only as the test advances the clock.
        ShadowChoreographer.setPaused(true); // animations move only with the test's clock
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup gameArea = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // The loading layer is the first child of the game area.
        SplashLayer layer = (SplashLayer) gameArea.getChildAt(0);
        // Draws the layer before the fade has moved much.
        idle(20);
        Screens.png("splash_layer", game.getWindow().getDecorView());
        // Caught mid-fade: the layer is still attached while its alpha is between 0.2 and 0.8.
        waitFor("fading", () -> layer.getAlpha() > 0.2f && layer.getAlpha() < 0.8f);
        assertSame(gameArea, layer.getParent());
        waitFor("layer gone", () -> layer.getParent() == null);
        // Leaving removes the layer from the game area, which is then empty.
        assertEquals(0, gameArea.getChildCount());
    }
}
