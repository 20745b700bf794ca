/*
 * Drives ScaleClicker with the Choreographer paused, so the view's scale animation moves only when
 * the test idles the main looper. That makes the click delay and the fast-tap guard measurable in
 * test clock time.
 */
package com.valrera.android.fragment;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.valrera.android.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScaleClickerTest extends SdkTestBase {

    /** The click arrives when the 200 ms press ends; a tap within 500 ms of the last is dropped. */
    @Test
    public void clickAfterPressFastTapsDropped() {
        ShadowChoreographer.setPaused(true); // animations move only with the test's clock (one frame per idle)
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View button = new View(activity);
        activity.setContentView(button);
        AtomicInteger clicks = new AtomicInteger();
        ScaleClicker.setView(button, v -> clicks.incrementAndGet());
        long tap = SystemClock.uptimeMillis();
        button.performClick();
        idle(20);
        assertEquals(0, clicks.get());
        assertTrue(button.getScaleX() < 1f);
        // SystemClock here is the Robolectric clock that idle advances, so the 200 ms bound is
        // checked against simulated time.
        waitFor("click", () -> clicks.get() == 1);
        assertTrue(SystemClock.uptimeMillis() - tap >= 200);
        assertEquals(1f, button.getScaleX(), 0f);
        waitFor("500 ms since the tap", () -> SystemClock.uptimeMillis() - tap >= 500);
        button.performClick();
        button.performClick();
        // Twenty idles of 20 ms make 400 ms, enough for one 200 ms press; the two back-to-back
        // taps together raise the count by one only, to 2.
        for (int i = 0; i < 20; i++) {
            idle(20);
        }
        assertEquals(2, clicks.get());
    }
}
