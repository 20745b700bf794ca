/*
 * Tests WithdrawServiceV6's ball tiers and the balance-driven hints that V5 and V6 show: the guide
 * bubble, the withdraw red dot and the 0.3 tip. The class setup sets withdraw3Limit to 1 in the
 * server's initConfig. The first test spends one synthetic count on ball tier 101. The second
 * claims one red packet and checks the bubble text, the red dot before and after the claim, and
 * that the tip callback fires only once.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirex.android.yyjn.MainActivity;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WithdrawServiceV6Test extends ServiceTestBase {

    /** The 0.3 red dot needs one red packet. */
    @BeforeClass
    public static void oneRedPacketForTheRedot() {
        // Applied once for the whole class through the shared server data.
        server.data().getJSONObject("initConfig").put("withdraw3Limit", 1);
    }

    /**
     * Loads the V6 config and waits until it arrives; the second test calls this only so the tier
     * data is present before checkPassWithdrawTip.
     */
    private WithdrawConfigV6Bean ballConfig() {
        WithdrawConfigV6Bean[] config = new WithdrawConfigV6Bean[1];
        service(WithdrawServiceV6.class).getGameConfig(c -> config[0] = c);
        waitFor("balls", () -> config[0] != null);
        return config[0];
    }

    @Test
    public void ballWithdrawSpendsTulips() {
        assertEquals(6, ballConfig().xiGuaExplainV3.withdrawConfigs.size());
        wxBind();
        RedPacketServiceV3 redPackets = service(RedPacketServiceV3.class);
        call("gift_code_reward", () -> redPackets.getGiftCodeReward("VIP888"));
        // add2048Count adds one count, which tier 101 then spends, so the count is back to 0
        // afterwards.
        call("synthetic_count", redPackets::add2048Count);
        WithdrawResult[] result = new WithdrawResult[1];
        service(WithdrawServiceV6.class).withdraw(101, r -> result[0] = r);
        waitFor("withdraw", () -> result[0] != null);
        assertEquals("0", result[0].code);
        assertEquals(0, redPackets.get2048Count());
    }

    /** One red packet of 8.88: 291.12 to go to 300, the 0.3 tier is due, the 0.3 ball tip shows once. */
    @Test
    public void guideBubbleRedotAndTipFollowTheBalance() {
        Robolectric.buildActivity(MainActivity.class).setup();
        RedPacketServiceV3 redPackets = service(RedPacketServiceV3.class);
        WithdrawServiceV5 cash = service(WithdrawServiceV5.class);
        // Both the red packet config and the init config must be ready before the red dot and
        // bubble can be judged.
        waitFor("configs", () -> redPackets.isConfigReady() && service(InitConfigService.class).isConfigReady());
        cash.getGameConfig(c -> { });
        waitFor("tiers", () -> !cash.isExpired());
        // Before any red packet is claimed the red dot is off.
        assertFalse(call("withdraw_redot", cash::checkWithdrawRedot).getBooleanValue("isShow"));
        // The configId from the "redpacket_config" callback is what getRedPacketReward needs to
        // claim that packet.
        String id = call("redpacket_config", () -> redPackets.getWinRewardConfig(1)).getJSONObject("config").getString("configId");
        call("redpacket_got", () -> redPackets.getRedPacketReward(id, false));
        JSONObject bubble = JSON.parseObject(cash.getGuideBubblesText());
        assertEquals(1, bubble.getIntValue("phase"));
        // Worked number: 300 minus 8.88 is 291.12, so the balance was 0.00 before the packet.
        assertEquals("291.12", bubble.getString("firstValue"));
        // With withdraw3Limit set to 1, the single claimed packet turns the red dot on.
        assertTrue(call("withdraw_redot", cash::checkWithdrawRedot).getBooleanValue("isShow"));
        ballConfig();
        callbacks.clear();
        // Calling the check twice must still produce exactly one "withdraw_tip" callback.
        service(WithdrawServiceV6.class).checkPassWithdrawTip();
        service(WithdrawServiceV6.class).checkPassWithdrawTip();
        assertEquals(1, callbacks.stream().filter(c -> c[0].equals("withdraw_tip")).count());
    }
}
