package com.valrera.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evvirex.android.yyjn.MainActivity;
import com.valrera.android.SdkTestBase;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.service.WithdrawServiceV6;
import com.valrera.android.sdk.utils.WxHandler;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Opens the withdraw screens as the game does, taps as a user, and draws what shows to target/*.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class WithdrawTestBase extends SdkTestBase {

    /** The game's activity, started first as the game is. */
    protected Activity game;

    /** A new process starts with the static flags at their initial values; the game starts and gets its configs. */
    @Before
    public void newProcess() throws Exception {
        // The game's activity is built and shown before any SDK call, so the SDK starts from it as
        // it does in the game.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Static fields outlive a test in one JVM, so each one a screen reads is put back before
        // every test; otherwise one test's state leaks into the next.
        WithdrawServiceV5.isExpired = true;
        WithdrawServiceV6.isExpired = true;
        // WITHDRAW_POP_SHOW is private, so it is reached by reflection; setInt needs it to be a
        // static int field.
        Field pop = WithdrawActivity.class.getDeclaredField("WITHDRAW_POP_SHOW");
        pop.setAccessible(true);
        pop.setInt(null, 0);
        // The WxHandler singleton is cleared so no instance from an earlier test carries over.
        Field wx = WxHandler.class.getDeclaredField("instance");
        wx.setAccessible(true);
        wx.set(null, null);
        // These configs arrive asynchronously and the screens read them, so every test waits until
        // all three are in.
        waitFor("start configs", () -> ServiceManager.getService(InitConfigService.class).isConfigReady()
                && ServiceManager.getService(RedPacketServiceV3.class).isConfigReady()
                && XSBusiSdk.getNextDrawScore() > 0);
    }

    /** XSBusiSdk.openWithdraw(), then the started screen is built. */
    protected Activity open() {
        XSBusiSdk.openWithdraw();
        // Under Robolectric, openWithdraw only records the start intent. The screen is built here
        // from it. If nothing was started this is null and the next line fails.
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The game reports n passed gates, one after the other. */
    protected void passGates(int n) {
        for (int i = 0; i < n; i++) {
            // Worked out before the report, so each gate is confirmed before the next is sent.
            // From 2 passed gates the wait is for 3.
            int next = XSBusiSdk.getSUCCCount() + 1;
            ServiceManager.getService(RedPacketServiceV3.class).getWinRewardConfig(1);
            waitFor("gate " + next, () -> XSBusiSdk.getSUCCCount() == next);
        }
    }

    /** Builds the WeChat entry screen the WeChat stand-in starts, as WeChat would, and waits for cb's answer. */
    protected void answerWeChat() {
        Intent wx = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Building the entry activity with that intent delivers WeChat's answer to the SDK.
        Robolectric.buildActivity(com.evvirex.android.yyjn.wxapi.WXEntryActivity.class, wx).setup();
        waitFor("wx bind", XSBusiSdk::isWXBind);
    }

    /** Binds WeChat the way the SDK's bind call does, outside the screens. */
    protected void bindWeChat() {
        // The callbacks are left empty: the bind is checked through isWXBind in answerWeChat.
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
            public void onWxBindSuccess() {
            }

            public void onWxBindError(String error) {
            }
        });
        answerWeChat();
    }

    protected static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(10);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The user presses and releases Back. */
    protected static void back(Activity a) {
        // Both events are needed: an Activity acts on Back only when a tracked down is followed by
        // its up.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(10);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the layers (the screen first, then a dialog's window) into target/name.png at the screen's size. */
    protected static void png(String name, View... layers) {
        View screen = layers[0];
        // The screen must already be laid out. A width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View v : layers) {
            if (v != screen) {
                // A dialog's window is not laid out at the screen's size, so it is measured and
                // placed exactly over the screen before it is drawn.
                v.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
                v.layout(0, 0, screen.getWidth(), screen.getHeight());
            }
            // Skips state-change animations, so drawables are drawn in their final state rather
            // than partway through.
            v.jumpDrawablesToCurrentState();
            v.draw(canvas);
        }
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
