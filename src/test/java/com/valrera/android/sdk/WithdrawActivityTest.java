/*
 * Tests the row form of the withdrawal screen, whose tiers sit three to a row in
 * withdrawItemsContainer. Server data is changed once for the class. The tests drive the WeChat
 * login panel, the info dialog, each tier's condition text and refusal toast, the record list with
 * its back order, and the lucky-draw tip rows with their countdowns. Steps that the UI does not
 * expose, such as refetching the init config or marking the info dialog as already shown, are
 * forced through reflection.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.TimeService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WithdrawActivity (moreWd off). Balance 1500; the 500 tier has no conditions (the server puts it under
 * review), the 1000 tier needs no login days (so its level is what stops it).
 */
public class WithdrawActivityTest extends WithdrawTestBase {

    @BeforeClass
    public static void data() {
        server.data().put("startBalance", "1500.00");
        JSONArray tiers = server.data().getJSONObject("withdraw").getJSONArray("tiers");
        // Tier 2 (500) loses both its login-day and level conditions, so nothing on the client
        // stops it, and the server then puts its payout under review.
        tiers.getJSONObject(2).fluentPut("totalDdays", 0).put("totalLevel", 0);
        tiers.getJSONObject(3).put("totalDdays", 0);
    }

    private Activity openTiers() {
        Activity a = open();
        // itemValue1 exists only once a tier row has been inflated, so this waits for the tier
        // data.
        waitFor("tiers", () -> a.findViewById(R.id.itemValue1) != null);
        return a;
    }

    /** The amount cell in row r, column c (0-based) of the tier grid. */
    private static TextView cell(Activity a, int r, int c) {
        // The container's first child holds the rows, and each row has three cells with their own
        // ids, so r picks the row and c the id: cell(a, 1, 1) is index 3 × 1 + 1 = 4, the fifth
        // tier.
        ViewGroup items = (ViewGroup) ((ViewGroup) a.findViewById(R.id.withdrawItemsContainer)).getChildAt(0);
        return items.getChildAt(r).findViewById(new int[]{R.id.itemValue1, R.id.itemValue2, R.id.itemValue3}[c]);
    }

    @Test
    public void userLogsInWithWeChatAndWithdraws() throws Exception {
        passGates(3);
        Activity a = openTiers();
        assertEquals("1500.00元", text(a, R.id.cashValue));
        assertEquals("0.3元", cell(a, 0, 0).getText().toString());
        // The second tier shows no amount until enough gates are passed; the refusal test shows it
        // becoming 300 after passGates(5).
        assertEquals("???元", cell(a, 0, 1).getText().toString());
        assertTrue(cell(a, 0, 0).isSelected());
        assertEquals("0.3元提现说明：", text(a, R.id.withdrawCondtionTitle));
        assertEquals("通过3关后可提现\n【已通过】：3关", text(a, R.id.withdrawCondtionInfo));
        assertEquals(3, text(a, R.id.withdrawTipInfo).split("\n").length);
        png("withdraw_open", a.getWindow().getDecorView());

        // The privacy-link check below runs with an init config that names a coop channel without
        // attribution.
        coopChannelWithoutAttribution();
        tap(a, R.id.withdraw);
        assertTrue(shown(a, R.id.wxLoginSpan));
        png("withdraw_wxlogin", a.getWindow().getDecorView());
        TextView privacy = a.findViewById(R.id.wxLoginPrivacyText);
        // links[1] is the second clickable span in the privacy text; clicking it starts an
        // activity whose data string the test reads back.
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class);
        links[1].onClick(privacy);
        assertEquals("http://legal.example/services/56/pservice.html", shadowOf(a).getNextStartedActivity().getDataString());
        // The privacy box is unchecked, so the first login tap is refused with a toast and the box
        // has to be tapped first.
        assertFalse(((CheckBox) a.findViewById(R.id.wxLoginPrivacy)).isChecked());
        tap(a, R.id.wxLoginBtn);
        assertEquals("请勾选阅读隐私政策及用户协议后进行微信登录", toast());
        tap(a, R.id.wxLoginPrivacy);
        tap(a, R.id.wxLoginBtn);
        assertFalse(shown(a, R.id.wxLoginSpan));
        answerWeChat();
        // After the login the activity shows the info dialog, and its confirm button carries on to
        // the payout.
        waitFor("info dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(text(info.getWindow().getDecorView(), R.id.tv_user_name).startsWith("微信用户"));
        // The avatar loads asynchronously, so the test waits for the image before taking the
        // screenshot.
        waitFor("avatar", () -> ((ImageView) info.findViewById(R.id.iv_user_icon)).getDrawable() != null);
        png("withdraw_info_dialog", a.getWindow().getDecorView(), info.getWindow().getDecorView());

        info.findViewById(R.id.iv_confirm).performClick();
        waitFor("success", () -> shown(a, R.id.witdrawResultSpan));
        assertEquals("提现成功", toast());
        assertEquals("恭喜成功提现0.3元", text(a, R.id.rewardText));
        png("withdraw_success", a.getWindow().getDecorView());
        back(a);
        assertFalse(shown(a, R.id.witdrawResultSpan));
        // 0.3 is spent: the selection falls back to the next tier
        assertFalse(cell(a, 0, 0).isSelected());
        assertEquals("???元提现说明：", text(a, R.id.withdrawCondtionTitle));
        png("withdraw_after", a.getWindow().getDecorView());
    }

    /** The info dialog was shown before in this process: a login from the panel goes on to the withdrawal. */
    @Test
    public void loginWithdrawsWhenTheInfoDialogWasShownBefore() throws Exception {
        passGates(3);
        Activity a = openTiers();
        // Setting the static flag through reflection lets the test skip showing the dialog.
        Field pop = WithdrawActivity.class.getDeclaredField("WITHDRAW_POP_SHOW");
        pop.setAccessible(true);
        pop.setInt(null, 1);
        tap(a, R.id.withdraw);
        tap(a, R.id.wxLoginBtn);
        answerWeChat();
        waitFor("success", () -> shown(a, R.id.witdrawResultSpan));
        assertEquals("恭喜成功提现0.3元", text(a, R.id.rewardText));
    }

    /** The server's init config, fetched again, names a coop channel without attribution. */
    private static void coopChannelWithoutAttribution() throws Exception {
        JSONObject init = server.data().getJSONObject("initConfig");
        init.fluentPut("coopChannel", true).put("attribution", false);
        InitConfigService service = ServiceManager.getService(InitConfigService.class);
        // Setting the private expired field makes checkConfigUpdate fetch the changed init config
        // again.
        Field expired = InitConfigService.class.getDeclaredField("expired");
        expired.setAccessible(true);
        expired.set(service, true);
        service.checkConfigUpdate();
        waitFor("coop init config", XSBusiSdk::isCoopChannel);
        // The server data is reset as soon as the SDK holds the coop config, so later fetches in
        // the class get the earlier values.
        init.fluentPut("coopChannel", false).put("attribution", true);
    }

    @Test
    public void refusalsAndConditionTexts() {
        Activity a = openTiers();
        bindWeChat();
        tap(a, R.id.withdraw);
        // With no gates passed, the 0.3 tier refuses with its gate toast.
        assertEquals("通过3关后可提现", toast());
        assertEquals("通过3关后可提现\n【已通过】：0关", text(a, R.id.withdrawCondtionInfo));
        cell(a, 0, 1).performClick();
        assertEquals("???元提现说明：", text(a, R.id.withdrawCondtionTitle));
        assertEquals("累计通过5关即可解锁\n【当前已通过】：0关", text(a, R.id.withdrawCondtionInfo));
        tap(a, R.id.withdraw);
        assertEquals("再通过5关即可解锁", toast());

        // After 5 gates the second tier unlocks and shows 300, and its text adds the login days
        // and today's gate count.
        passGates(5);
        String tip300 = "账户余额满足300元\n累计登录3天\n用户等级达到30级即可提现";
        cell(a, 0, 1).performClick();
        assertEquals("300元提现说明：", text(a, R.id.withdrawCondtionTitle));
        assertEquals(tip300 + "\n【已累计登录天数】：1天\n【今日通关数】：5关", text(a, R.id.withdrawCondtionInfo));
        tap(a, R.id.withdraw);
        assertEquals("提现须满足登录天数条件", toast());
        // cell(1, 0) is the 1000 tier, which has no login-day condition, so level is what stops
        // it.
        cell(a, 1, 0).performClick();
        assertTrue(text(a, R.id.withdrawCondtionInfo).endsWith("达到32级即可提现\n【当前等级】：0级"));
        tap(a, R.id.withdraw);
        assertEquals("提现须满足用户等级条件", toast());
        cell(a, 1, 1).performClick();
        assertEquals("账户余额满足2000元\n用户等级达到33级即可提现", text(a, R.id.withdrawCondtionInfo));
        // The 1500 balance is below the 2000 this tier needs.
        tap(a, R.id.withdraw);
        assertEquals("账户余额不足", toast());
    }

    @Test
    public void recordRowsAndBackOrder() {
        Activity a = openTiers();
        // With WeChat unbound the tap opens the login panel; back first closes the record panel
        // opened over it, then the login panel.
        tap(a, R.id.withdraw);
        tap(a, R.id.withdrawRecord);
        back(a);
        assertFalse(shown(a, R.id.withdrawRecordSpan));
        assertTrue(shown(a, R.id.wxLoginSpan));
        back(a);
        assertFalse(shown(a, R.id.wxLoginSpan));

        // Once WeChat is bound and 5 gates are passed, the still-selected 0.3 tier pays out at
        // once.
        bindWeChat();
        passGates(5);
        tap(a, R.id.withdraw);
        waitFor("success", () -> shown(a, R.id.witdrawResultSpan));
        back(a);
        assertEquals("500元", cell(a, 0, 2).getText().toString());
        cell(a, 0, 2).performClick();
        tap(a, R.id.withdraw);
        // The server puts the 500 tier under review instead of paying it, and a toast reports
        // that.
        waitFor("review", () -> "提现申请已提交，请等待审核".equals(toast()));
        tap(a, R.id.withdrawRecord);
        ListView list = a.findViewById(R.id.recordList);
        waitFor("records", () -> list.getChildCount() == 2);
        png("withdraw_records", a.getWindow().getDecorView());
        // The newest record comes first: the 500 review sits above the 0.3 payout.
        View review = list.getChildAt(0), paid = list.getChildAt(1);
        assertEquals("+500元", text(review, R.id.amount));
        assertEquals("提现申请审核中，请耐心等待", text(review, R.id.statusInfo));
        assertEquals(R.mipmap.hy_ic_withdraw_review, shadowOf(review.findViewById(R.id.status).getBackground()).getCreatedFromResId());
        assertEquals(0, ((FrameLayout.LayoutParams) review.findViewById(R.id.container).getLayoutParams()).bottomMargin);
        assertEquals("+0.3元", text(paid, R.id.amount));
        assertEquals(0xFF1EAC20, ((TextView) paid.findViewById(R.id.amount)).getCurrentTextColor());
        assertEquals(R.mipmap.hy_ic_withdraw_success, shadowOf(paid.findViewById(R.id.status).getBackground()).getCreatedFromResId());
        assertEquals(20, ((FrameLayout.LayoutParams) paid.findViewById(R.id.container).getLayoutParams()).bottomMargin);
        assertTrue(text(paid, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d\n\\d\\d:\\d\\d:\\d\\d"));
        // Clicking the paid row shows a toast saying where the money went.
        list.performItemClick(paid, 1, 1);
        assertEquals("已打款至微信零钱", toast());

        back(a);
        assertFalse(shown(a, R.id.withdrawRecordSpan));
        // With no panel open, back finishes the activity.
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void luckyTipsCountDownAndAct() throws Exception {
        // Score calls grant lucky-draw chances: 20 gives two, both are used by draw, and 10 more
        // leaves one for the screen to show.
        bindWeChat();
        LuckDrawServiceV3 luck = ServiceManager.getService(LuckDrawServiceV3.class);
        XSBusiSdk.onScore(20);
        waitFor("two chances", () -> XSBusiSdk.getLuckyDrawChance().length == 2);
        for (int i = 0; i < 2; i++) {
            boolean[] done = new boolean[1];
            luck.draw((result, msg) -> done[0] = true);
            waitFor("draw", () -> done[0]);
        }
        XSBusiSdk.onScore(10);
        waitFor("a chance", () -> XSBusiSdk.getLuckyDrawChance().length == 1);
        Activity a = openTiers();
        ViewGroup score = a.findViewById(R.id.luckyDrawTip), chances = a.findViewById(R.id.luckyDrawNowTip),
                rewards = a.findViewById(R.id.luckyWithdrawList);
        assertEquals("1500.50元", text(a, R.id.cashValue));
        assertEquals("再过10关，获得额外提现机会", text(score, R.id.tipInfo));
        assertEquals("0/10", text(score, R.id.progressText));
        String left = text(chances, R.id.tipInfo);
        // The countdown shows ten minutes or less, depending on how much real time has passed, so
        // the pattern accepts 10:00 or any 0m:ss.
        assertTrue(left, left.matches("本次抽奖机会即将失效，剩余(10:00|0\\d:\\d\\d)分"));
        assertTrue(text(rewards, R.id.tipInfo).matches("可以提现50元，剩余(10:00|0\\d:\\d\\d)分"));
        png("withdraw_lucky", a.getWindow().getDecorView());

        score.findViewById(R.id.tipOp).performClick();
        assertEquals("再过10关，获得额外提现机会。", toast());
        // A second of test clock passes before the next tap, more than the 500 ms fast-click
        // window.
        idle(1000);
        int toasts = ShadowToast.shownToastCount();
        rewards.findViewById(R.id.tipOp).performClick();
        assertEquals("需完成累计登录，且等级达到30级即可提现", toast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Sleeping moves the wall clock that TimeService reads, and the idle lets the countdown
        // redraw.
        Thread.sleep(1100);
        idle(1000);
        assertFalse(left.equals(text(chances, R.id.tipInfo)));
        // ten minutes later on the server's clock both have run out and their rows go
        ServiceManager.getService(TimeService.class).onServerTime(System.currentTimeMillis() + 600_000);
        idle(1000);
        // The expired rows are removed rather than left showing zero, so both containers end up
        // empty.
        assertEquals(0, chances.getChildCount() + rewards.getChildCount());
    }
}
