/*
 * Runs one end-to-end session in a single test. It starts the local game server, registers a
 * bridge that keeps callbacks by action, and launches the game activity. It then claims a
 * red-packet reward, claims a task reward, opens the withdrawal screen and saves a PNG of that
 * screen. Each step waits for the previous step's callback or state, because the SDK answers
 * asynchronously.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirex.android.yyjn.MainActivity;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.TaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's part: starts the game server stand-in and the app, then calls the SDK as the
 * game does and prints every callback that the SDK sends back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class GameExample {
    /**
     * Keeps only the latest JSON for each action, so a repeated callback overwrites the earlier
     * one.
     */
    private final Map<String, String> callbacks = new HashMap<>();

    @Test
    public void play() throws Exception {
        GameServer server = new GameServer(GameServer.DEFAULT_PORT);
        server.start();
        try {
            // The bridge is registered before the activity is built, so callbacks sent during
            // startup are recorded too.
            BridgeHelper.setBridge((action, json) -> {
                System.out.println("callback " + action + " " + json);
                callbacks.put(action, json);
            });
            MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewGroup gameArea = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
            // The game area is the first child of the content view; once it has no children left,
            // the test treats the splash as closed.
            waitFor("splash closed", () -> gameArea.getChildCount() == 0);

            RedPacketServiceV3 redPackets = ServiceManager.getService(RedPacketServiceV3.class);
            redPackets.getWinRewardConfig(1);
            waitFor("redpacket_config", () -> callbacks.containsKey("redpacket_config"));
            JSONObject config = JSON.parseObject(callbacks.get("redpacket_config")).getJSONObject("config");
            redPackets.getRedPacketReward(config.getString("configId"), false);
            waitFor("redpacket_got", () -> callbacks.containsKey("redpacket_got"));

            TaskService tasks = ServiceManager.getService(TaskService.class);
            // The task list loads without being asked, so the test polls getTaskData until it is
            // non-null and then claims its taskId.
            waitFor("task list", () -> tasks.getTaskData() != null);
            tasks.getTaskReward(JSON.parseObject(tasks.getTaskData()).getIntValue("taskId"));
            waitFor("task_reward", () -> callbacks.containsKey("task_reward"));

            XSBusiSdk.openWithdraw();
            // Robolectric records started activities instead of launching them, so the test reads
            // the recorded Intent and builds the named screen itself.
            Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity withdraw = Robolectric.buildActivity(screen, intent).setup().get();
            waitFor("withdraw tiers", () -> withdraw.findViewById(com.valrera.android.sdk.R.id.withdraw).getVisibility() == View.VISIBLE);
            // Two more seconds of looper time let delayed posts and animations finish before the
            // screen is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            View root = withdraw.getWindow().getDecorView();
            // setup has already laid out the decor view, so its size gives the bitmap's size;
            // native graphics mode makes the draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/withdraw.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote target/withdraw.png (" + screen.getSimpleName() + ")");
        } finally {
            // Stopping the server in finally frees the port even when a wait times out.
            server.stop();
        }
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            // The sleep lets background threads progress in real time, while idleFor advances the
            // main looper's clock and runs whatever is due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }
}
