/*
 * Runs the 300-tier tip and the phone prompt end to end on the game screen, taking screenshots
 * along the way. The device starts with 350, and tier index 1 asks for no login days or level. The
 * test waits for the splash to close, binds WeChat, loads the withdraw config and claims a red
 * packet, after which the 300 tip shows. Its button closes the tip and starts WithdrawActivity; a
 * second claim shows no tip. The test then calls withdraw(game, 2): a short number is rejected
 * with a toast, and a valid one closes the prompt and leads to the review message.
 */
package com.valrera.android.xsbusi.service;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirex.android.yyjn.MainActivity;
import com.valrera.android.SdkTestBase;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.WithdrawActivity;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.sdk.view.Screens;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's NATIVE graphics mode draws real pixels, which Screens.png needs to render the
 * decor view.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WithdrawTip300Test extends SdkTestBase {

    /** A device with 350 yuan whose 300 tier asks no login days or level. */
    @BeforeClass
    public static void richDevice() {
        server.data().put("startBalance", "350.00");
        JSONObject tier300 = server.data().getJSONObject("withdraw").getJSONArray("tiers").getJSONObject(1);
        tier300.put("totalDdays", 0);
        tier300.put("totalLevel", 0);
    }

    @Test
    public void tipOnceThenPhoneThenWithdraw() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout content = game.findViewById(android.R.id.content);
        // The test counts the splash as closed once the first child frame of the content view has
        // no children left.
        waitFor("splash closed", () -> ((FrameLayout) content.getChildAt(0)).getChildCount() == 0);
        ServiceManager.getService(GameDataService.class).wxBind("code0300", new WxHandler.WXLoginResultCallback() {
            public void onWxBindSuccess() {
            }

            public void onWxBindError(String error) {
                throw new AssertionError(error);
            }
        });
        // The success callback does nothing, so the bind is confirmed by polling
        // XSBusiSdk.isWXBind instead.
        waitFor("bound", XSBusiSdk::isWXBind);
        AtomicReference<Object> config = new AtomicReference<>();
        // The reference only records that a config arrived; its value is never checked.
        XSBusiSdk.getNewWithdrawConfig(config::set);
        waitFor("withdraw config", () -> config.get() != null);

        claimRedPacket();
        View tip = content.findViewById(R.id.withdrawTip300Title);
        assertNotNull("300 tip shown after a claim", tip);
        Screens.png("withdraw_tip300", game.getWindow().getDecorView());
        content.findViewById(R.id.withdrawTip300Btn).performClick();
        assertNull(content.findViewById(R.id.withdrawTip300Title));
        // getNextStartedActivity takes the intent off Robolectric's queue, so this checks the
        // activity started by the tip button.
        assertEquals(WithdrawActivity.class.getName(),
                shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
        claimRedPacket();
        // The second claim must not bring the tip back.
        assertNull("the 300 tip shows once", content.findViewById(R.id.withdrawTip300Title));

        AtomicReference<WithdrawResult> result = new AtomicReference<>();
        XSBusiSdk.withdraw(game, 2, result::set);
        idle(100);
        EditText phone = content.findViewById(R.id.withdrawTip300Phone);
        // Seven digits are too short: the click shows the toast and leaves the field in place.
        phone.setText("1234567");
        Screens.png("withdraw_tip300_phone", game.getWindow().getDecorView());
        content.findViewById(R.id.withdrawTip300Btn).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNotNull(content.findViewById(R.id.withdrawTip300Phone));
        phone.setText("13812345678");
        content.findViewById(R.id.withdrawTip300Btn).performClick();
        assertNull(content.findViewById(R.id.withdrawTip300Phone));
        waitFor("withdraw result", () -> result.get() != null);
        // This class does not clear review on the 300 tier, so here the withdrawal goes to review
        // rather than being paid.
        assertEquals("提现申请已提交，请等待审核", result.get().msg);
        assertEquals("13812345678", ServiceManager.getService(WithdrawServiceV5.class).getPhoneNum());
    }

    /**
     * Clears callbacks so awaitCallback sees only this claim's callbacks, claims the packet for
     * config 1, asserts code "0", then idles so any tip can appear.
     */
    private void claimRedPacket() {
        callbacks.clear();
        ServiceManager.getService(RedPacketServiceV3.class).getWinRewardConfig(1);
        String configId = JSON.parseObject(awaitCallback("redpacket_config")).getJSONObject("config").getString("configId");
        ServiceManager.getService(RedPacketServiceV3.class).getRedPacketReward(configId, true);
        assertEquals("0", JSON.parseObject(awaitCallback("redpacket_got")).getString("code"));
        idle(100);
    }
}
