package com.valrera.android;

import android.os.Looper;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.bridge.BridgeHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the game server stand-in, which is started before the
 * app of each test class and stopped after it. Records every bridge callback that the SDK sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public abstract class SdkTestBase {
    protected static GameServer server;
    /** Bridge callbacks in order, each as {action, json}. */
    protected final List<String[]> callbacks = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // One server per class, so data changed in a subclass's @BeforeClass holds for all of that
        // class's tests.
        server = new GameServer(GameServer.DEFAULT_PORT);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void registerBridge() {
        // Each test instance gets a new list. Replacing the bridge keeps the previous test's
        // lambda from collecting into it.
        BridgeHelper.setBridge((action, json) -> callbacks.add(new String[]{action, json}));
    }

    /** The next test's app starts with new services, as a new process would. */
    @After
    public void dropServices() throws Exception {
        // ServiceManager keeps its services in a static map. Clearing it makes the next getService
        // build a new instance.
        Field services = ServiceManager.class.getDeclaredField("services");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(null)).clear();
    }

    /** Runs the main looper, with its clock, until done holds; fails after 15 s. */
    protected static void waitFor(String what, BooleanSupplier done) {
        // The 15 s limit is real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The looper runs before each sleep, so work that is already posted finishes without a
            // wasted 20 ms.
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The json of the last callback with this action, or null. */
    protected String callback(String action) {
        // Searching from the end makes the most recent callback win.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i)[0].equals(action)) {
                return callbacks.get(i)[1];
            }
        }
        return null;
    }

    /** Waits for a callback with this action and returns its json. */
    protected String awaitCallback(String action) {
        // Returns at once if this test already received a callback with this action.
        waitFor(action, () -> callback(action) != null);
        return callback(action);
    }
}
