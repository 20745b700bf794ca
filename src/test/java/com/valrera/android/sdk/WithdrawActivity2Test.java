/*
 * Tests the grid form of the withdrawal screen, which has an amount grid and a ball grid with one
 * selected cell across both. Server data is changed once for the class before any app starts. The
 * tests pass gates and add tulips through the SDK, open the screen, then check condition texts,
 * selection art, refusal toasts, payouts and the record list, saving screenshots along the way.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.valrera.android.sdk.view.WithdrawTip;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WithdrawActivity2 (moreWd on). Balance 1500; the 1000 tier needs no login days; the 25 and 100 balls
 * take 1 tulip, and the 100 ball needs no login days (so their days and levels are what stop them).
 */
public class WithdrawActivity2Test extends WithdrawTestBase {

    @BeforeClass
    public static void data() {
        // JUnit runs SdkTestBase's @BeforeClass first, so the server is already running when these
        // edits reach its shared data; every test in the class sees them.
        server.data().getJSONObject("initConfig").put("moreWd", true);
        server.data().put("startBalance", "1500.00");
        server.data().getJSONObject("withdraw").getJSONArray("tiers").getJSONObject(3).put("totalDdays", 0);
        JSONArray balls = server.data().getJSONObject("withdraw").getJSONArray("balls");
        balls.getJSONObject(2).put("spTotalGates", 1);
        balls.getJSONObject(3).fluentPut("spTotalGates", 1).put("totalDdays", 0);
    }

    private Activity openGrids() {
        Activity a = open();
        // The grids fill only after the screen's data arrives, so the wait is for the ball grid to
        // have any cell.
        waitFor("grids", () -> ((ViewGroup) a.findViewById(R.id.rv_ball_list)).getChildCount() > 0);
        return a;
    }

    private void addTulip() {
        // The target count is read before the add, so the wait can tell when the server's answer
        // has reached the SDK.
        int next = XSBusiSdk.get2048Count() + 1;
        ServiceManager.getService(RedPacketServiceV3.class).add2048Count();
        waitFor("tulip", () -> XSBusiSdk.get2048Count() == next);
    }

    private static View cell(Activity a, int grid, int i) {
        return ((ViewGroup) a.findViewById(grid)).getChildAt(i);
    }

    /** The background image of the cell's amount. */
    private static int art(Activity a, int grid, int i) {
        // getCreatedFromResId gives the drawable's resource id, which tells the select art from
        // the unselect art.
        return shadowOf(cell(a, grid, i).findViewById(R.id.tv_amount).getBackground()).getCreatedFromResId();
    }

    private static int count(Activity a, int grid) {
        return ((ViewGroup) a.findViewById(grid)).getChildCount();
    }

    @Test
    public void userMovesSelectionAndWithdrawsBallAndAmount() {
        passGates(3);
        addTulip();
        Activity a = openGrids();
        assertEquals("1500.00元", text(a, R.id.tv_amount));
        assertEquals("1", text(a, R.id.tv_count_2048));
        assertEquals(5, count(a, R.id.rv_amount_list));
        assertEquals(6, count(a, R.id.rv_ball_list));
        // On open the first amount cell is selected and no ball is.
        assertEquals(R.mipmap.zs_ic_nw_select, art(a, R.id.rv_amount_list, 0));
        assertEquals(R.mipmap.zs_ic_nw_unselect, art(a, R.id.rv_ball_list, 0));
        assertTrue(shown(a, R.id.ll_amount_conditions));
        assertEquals("0.3元提现说明：", text(a, R.id.tv_amount_condition_title));
        assertEquals("【提现条件】：通过3关后即可提现\n【当前已通过】：3关", text(a, R.id.tv_amount_condition_info));
        png("withdraw2_open", a.getWindow().getDecorView());

        cell(a, R.id.rv_ball_list, 0).performClick();
        assertFalse(shown(a, R.id.ll_amount_conditions));
        assertTrue(shown(a, R.id.ll_ball_conditions));
        assertEquals(R.mipmap.zs_ic_nw_unselect, art(a, R.id.rv_amount_list, 0));
        assertEquals(R.mipmap.zs_ic_nw_select, art(a, R.id.rv_ball_list, 0));
        assertEquals("【提现条件】：消耗1个郁金香", text(a, R.id.tv_ball_condition_info));
        png("withdraw2_ball", a.getWindow().getDecorView());

        tap(a, R.id.withdraw);
        // No WeChat account is bound yet, so the withdraw tap opens the login panel before
        // anything is paid.
        assertTrue(shown(a, R.id.wxLoginSpan));
        assertTrue(((CheckBox) a.findViewById(R.id.wxLoginPrivacy)).isChecked());
        tap(a, R.id.wxLoginBtn);
        // After answerWeChat the info dialog appears, and its confirm button goes on to pay the
        // selected ball.
        answerWeChat();
        waitFor("info dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.iv_confirm).performClick();
        waitFor("ball paid", () -> shown(a, R.id.witdrawResultSpan));
        assertEquals("恭喜成功提现0.3元", text(a, R.id.rewardText));
        // The ball cost 1 tulip, taking the count from 1 to 0.
        assertEquals("0", text(a, R.id.tv_count_2048));
        png("withdraw2_success", a.getWindow().getDecorView());
        // the spent ball leaves its grid and the selection goes back to the first amount
        waitFor("refresh", () -> count(a, R.id.rv_ball_list) == 5);
        assertEquals(R.mipmap.zs_ic_nw_select, art(a, R.id.rv_amount_list, 0));
        back(a);

        // WeChat is now bound and the first amount cell is selected again, so this tap pays that
        // tier without the login panel, and the amount grid drops from 5 cells to 4.
        tap(a, R.id.withdraw);
        waitFor("amount paid", () -> shown(a, R.id.witdrawResultSpan) && count(a, R.id.rv_amount_list) == 4);
        back(a);
        assertFalse(shown(a, R.id.witdrawResultSpan));
        tap(a, R.id.iv_record);
        ListView list = a.findViewById(R.id.recordList);
        // There is one record row per payout, so two rows appear after the ball payout and the
        // amount payout.
        waitFor("records", () -> list.getChildCount() == 2);
        assertEquals("+0.3元", text(list.getChildAt(1), R.id.amount));
        png("withdraw2_records", a.getWindow().getDecorView());
        back(a);
        assertFalse(shown(a, R.id.withdrawRecordSpan));
    }

    /** With every amount tier used up the screen opens on the ball grid alone. */
    @Test
    public void opensWithNoAmountTierLeft() {
        // The tiers array is the server's live data shared by the whole class, so it is cloned
        // here and restored in finally for the other tests.
        JSONArray tiers = server.data().getJSONObject("withdraw").getJSONArray("tiers");
        JSONArray saved = (JSONArray) tiers.clone();
        tiers.clear();
        // Leaving a single tier with times 0 makes the amount grid open empty.
        tiers.add(saved.getJSONObject(0).clone());
        tiers.getJSONObject(0).put("times", 0);
        try {
            Activity a = openGrids();
            assertEquals(0, count(a, R.id.rv_amount_list));
            png("withdraw2_no_amount", a.getWindow().getDecorView());
            cell(a, R.id.rv_ball_list, 0).performClick();
            assertTrue(shown(a, R.id.ll_ball_conditions));
        } finally {
            tiers.clear();
            tiers.addAll(saved);
        }
    }

    @Test
    public void refusalsAndConditionTexts() {
        // No gates are passed in this test, so the first amount tier refuses the withdrawal.
        addTulip();
        Activity a = openGrids();
        // Binding WeChat before any tap keeps the login panel away, so each refusal comes from the
        // selected cell's own conditions.
        bindWeChat();
        tap(a, R.id.withdraw);
        assertEquals("领取3个红包后可提现", toast());
        WithdrawTip lucky = new WithdrawTip();
        lucky.value = "50";
        // Taking the count before the call shows that onLuckyWithdraw raises exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        ((WithdrawActivity2) a).onLuckyWithdraw(lucky);
        assertEquals("需完成累计登录，且等级达到30级即可提现", toast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // Each amount cell stops on its first unmet condition: cell 1 on login days, cell 3 on
        // level, and cell 4 on the balance, since 1500 is below 2000.
        cell(a, R.id.rv_amount_list, 1).performClick();
        assertEquals("【提现条件】：账户余额满足300元\n累计登录3天\n用户等级达到30级即可提现\n【已累计登录天数】：1天\n【今日合成郁金香数】：1个",
                text(a, R.id.tv_amount_condition_info));
        tap(a, R.id.withdraw);
        assertEquals("提现须满足登录天数条件", toast());
        cell(a, R.id.rv_amount_list, 3).performClick();
        assertTrue(text(a, R.id.tv_amount_condition_info).endsWith("达到32级即可提现\n【当前等级】：0级"));
        tap(a, R.id.withdraw);
        assertEquals("提现须满足用户等级条件", toast());
        cell(a, R.id.rv_amount_list, 4).performClick();
        assertEquals("【提现条件】：账户余额满足2000元\n用户等级达到33级即可提现", text(a, R.id.tv_amount_condition_info));
        tap(a, R.id.withdraw);
        assertEquals("账户余额不足，观看视频领取红包可获得更多现金奖励", toast());

        // The balls follow the same pattern: ball 2 stops on login days, ball 3 (totalDdays 0) on
        // level, and ball 4 on its tulip count of 1.
        cell(a, R.id.rv_ball_list, 2).performClick();
        assertTrue(text(a, R.id.tv_ball_condition_info).endsWith("即可提现\n【已累计登录天数】：1天\n【今日合成郁金香数】：1个"));
        tap(a, R.id.withdraw);
        assertEquals("提现须满足登录天数条件", toast());
        cell(a, R.id.rv_ball_list, 3).performClick();
        assertTrue(text(a, R.id.tv_ball_condition_info).endsWith("达到31级即可提现\n【当前等级】：0级"));
        tap(a, R.id.withdraw);
        assertEquals("提现须满足用户等级条件", toast());
        cell(a, R.id.rv_ball_list, 4).performClick();
        assertTrue(text(a, R.id.tv_ball_condition_info).endsWith("即可提现\n【当前已获得】：1个"));
        tap(a, R.id.withdraw);
        assertEquals("当前郁金香数不足，请继续获得吧～", toast());
    }
}
