/*
 * Tests RedPacketServiceV3 against the local server with a fixed force schedule in the init
 * config. Each test starts the game and waits for the red packet and init configs. It then calls
 * service methods through call, which returns the JSON sent with the named callback. Counters live
 * in the service and in DataCenter, so the order of config calls within a test decides the numbers
 * asserted.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirex.android.yyjn.MainActivity;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class RedPacketServiceV3Test extends ServiceTestBase {
    private RedPacketServiceV3 redPackets;

    /** The local multiplier schedule decides; every offered multiplier may pop the withdraw hint. */
    @BeforeClass
    public static void localSchedule() {
        // Runs before any test starts the game, so every init config fetched by the tests carries
        // these values.
        JSONObject init = server.data().getJSONObject("initConfig");
        init.put("qtsOpen", false);
        init.put("forceCfgs", JSON.parse("[{times:[1,6],rate:[2,3]},{times:[7,-1],rate:[2]}]"));
        init.put("uwNum", new int[]{2, 50, 60, 4});
        init.put("hwPop", 1);
    }

    @Before
    public void startGame() {
        Robolectric.buildActivity(MainActivity.class).setup();
        redPackets = service(RedPacketServiceV3.class);
        waitFor("configs", () -> redPackets.isConfigReady() && service(InitConfigService.class).isConfigReady());
    }

    /**
     * Each call is one red packet request; gate requests (source 1) advance the gate count used by
     * the offer rules.
     */
    private JSONObject config(int source) {
        return call("redpacket_config", () -> redPackets.getWinRewardConfig(source));
    }

    @Test
    public void configOffersNextGateNewUserOnlyFirstAndOtherTypes() {
        // Source 7 is the new-user packet: 8.88 the first time, refused after that.
        JSONObject newUser = config(7).getJSONObject("config");
        assertEquals(1, newUser.getIntValue("times"));
        assertEquals(8.88f, newUser.getFloatValue("value"), 0.001f);
        JSONObject again = config(7);
        assertEquals("-1", again.getString("code"));
        assertEquals("您已领取过新人奖励", again.getString("msg"));
        JSONObject gate = call("redpacket_config", () -> {
            redPackets.getWinRewardConfig(1);
            redPackets.getWinRewardConfig(1); // the gate in flight is asked for again: dropped
        });
        // Only one gate answer arrives, and its times of 2 counts it after the new-user packet.
        assertEquals("0", gate.getString("code"));
        assertEquals(2, gate.getJSONObject("config").getIntValue("times"));
        JSONObject type = config(3).getJSONObject("config");
        assertEquals(3, type.getIntValue("realSource"));
        assertEquals(1.88f, type.getFloatValue("value"), 0.001f);
        // SUCCCOUNT counts the new-user and gate configs but not the typed one, while the daily
        // count includes all three.
        assertEquals(2, redPackets.getSUCCCOUNT());
        assertEquals(3, redPackets.getDailySUCCount());
    }

    @Test
    public void claimAddsTheServerAmountAndRefusesUnknownIds() {
        // The configId from a config keys the claim; once claimed, the id is no longer found, so a
        // second claim is refused.
        String gateId = config(1).getJSONObject("config").getString("configId");
        JSONObject got = call("redpacket_got", () -> redPackets.getRedPacketReward(gateId, false));
        assertEquals("0", got.getString("code"));
        assertEquals(8.88f, got.getFloatValue("amount"), 0.001f);
        assertEquals("8.88", service(GameDataService.class).getAmountString());
        String typeId = config(2).getJSONObject("config").getString("configId");
        assertEquals(0.88f, call("redpacket_got", () -> redPackets.getRedPacketReward(typeId, false)).getFloatValue("amount"), 0.001f);
        // The balance adds the server amounts: 8.88 + 0.88 = 9.76.
        assertEquals("9.76", service(GameDataService.class).getAmountString());
        JSONObject twice = call("redpacket_got", () -> redPackets.getRedPacketReward(gateId, false));
        assertEquals("-1", twice.getString("code"));
        assertEquals("未找到红包配置", twice.getString("msg"));
    }

    @Test
    public void tulipCountGoesUpAndDown() {
        call("synthetic_count", redPackets::add2048Count);
        assertEquals(1, redPackets.get2048Count());
        assertEquals(1, redPackets.getDaily2048Count());
        call("synthetic_count", () -> redPackets.sub2048Count(1));
        assertEquals(0, redPackets.get2048Count());
    }

    @Test
    public void giftCodePaysOnceAndRefusesUnknownCodes() {
        JSONObject ok = call("gift_code_reward", () -> redPackets.getGiftCodeReward("vip888"));
        assertEquals("0", ok.getString("code"));
        assertEquals("1.88", ok.getString("amount"));
        assertEquals("1.88", service(GameDataService.class).getAmountString());
        // Codes match regardless of case, so VIP888 counts as the already used vip888.
        JSONObject used = call("gift_code_reward", () -> redPackets.getGiftCodeReward("VIP888"));
        assertEquals("-1", used.getString("code"));
        assertEquals("该兑换码已使用", used.getString("msg"));
        assertEquals("兑换码无效", call("gift_code_reward", () -> redPackets.getGiftCodeReward("ABCDEF")).getString("msg"));
    }

    /**
     * Rule [1,6] rate {2,3}: first at gate 2, then +3; rule [7,-1] rate {2}: first at 8, then
     * every 2. Each offer counts; uwNum {2,50,60,4} names 300 at the 2nd and 2000 at the 4th,
     * the others pop the withdraw hint (hwPop 1).
     */
    @Test
    public void extraRewardFollowsTheForceRulesAndUwAmountTheOfferCount() {
        List<String> offers = new ArrayList<>();
        List<Integer> videoGates = new ArrayList<>();
        for (int gate = 1; gate <= 10; gate++) {
            JSONObject c = config(1).getJSONObject("config");
            // Records for each gate the named withdraw amount, "pop" for the withdraw hint, or "-"
            // for neither.
            offers.add(c.getString("uwAmount") != null ? c.getString("uwAmount") : c.getBooleanValue("hasWithdrawPop") ? "pop" : "-");
            if (c.getBooleanValue("hasExtraRewardv2")) {
                videoGates.add(gate);
            }
        }
        // Offers occur at gates 2, 5, 8 and 10; the 2nd and 4th carry 300 and 2000, and the 1st
        // and 3rd pop the hint.
        assertEquals("[-, pop, -, -, 300, -, -, pop, -, 2000]", offers.toString());
        // Gates 2 and 5 come from the first rule (start 2, step 3); gate 8 starts the second rule
        // and 10 follows 2 later.
        assertEquals("[2, 5, 8, 10]", videoGates.toString());
    }

    /** insertionConfig "10_3,1000_5": every 3rd gate up to 10, then every 5th past 10, none past 1000. */
    @Test
    public void insertionAdFollowsTheGateBands() throws Exception {
        // hasInsertionAd is called by reflection with each gate.
        Method has = RedPacketServiceV3.class.getDeclaredMethod("hasInsertionAd", int.class);
        has.setAccessible(true);
        StringBuilder hits = new StringBuilder();
        for (int gate : new int[]{3, 4, 9, 10, 12, 15, 1000, 1005}) {
            hits.append((boolean) has.invoke(redPackets, gate) ? gate + " " : "");
        }
        // 3 and 9 are multiples of 3 up to 10; 15 and 1000 are multiples of 5 past 10; 4, 10 and
        // 12 miss their band's step, and 1005 is past 1000.
        assertEquals("3 9 15 1000 ", hits.toString());
    }

    @Test
    public void dailyCountersStartAgainOnANewDay() {
        config(1);
        call("synthetic_count", redPackets::add2048Count);
        assertEquals(1, redPackets.getDailySUCCount());
        TimeService time = service(TimeService.class);
        // Moving server time a day ahead resets both daily counters but leaves the total 2048
        // count at 1.
        time.onServerTime(time.getCurrentTime() + 24 * 3600 * 1000L);
        assertEquals(0, redPackets.getDailySUCCount());
        assertEquals(0, redPackets.getDaily2048Count());
        redPackets.addDailySUCCount();
        redPackets.addDaily2048Count();
        assertEquals(1, redPackets.getDailySUCCount());
        assertEquals(1, redPackets.getDaily2048Count());
        assertEquals(1, redPackets.get2048Count());
    }

    /** Views needed shrink by 5 per tip shown, not below 5; none once the tips are used up. */
    @Test
    public void rewardTipNeedTimesShrinks() {
        StringBuilder times = new StringBuilder();
        for (int shown = 0; shown <= 5; shown++) {
            // The stored count of tips shown drives the result: 0 to 3 give 20, 15, 10 and 5; 4
            // stays at the floor of 5; 5 means the tips are used up, giving 0.
            DataCenter.putInt("REWARD_TIP_POP", shown);
            times.append(redPackets.getRewardTipNeedTimes(5)).append(' ');
        }
        assertEquals("20 15 10 5 5 0 ", times.toString());
    }
}
