/*
 * Tests WithdrawServiceV5 against the test server with a starting balance of 800. The class setup
 * edits the server's tier data: tier indexes 1 and 2 (the 300 and 500 tiers) need no login days or
 * level, and index 1 skips review. Each test waits until GameDataService holds a positive amount.
 * One test walks through the refusals (1007 before the WeChat bind, 1005 for tier 4, 1003 for a
 * reused tier), a payment, a review request and the record list. Another calls the private status
 * merge by reflection, and the last drives the phone-number dialog of tier id 2.
 */
package com.valrera.android.xsbusi.service;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.evvirex.android.yyjn.MainActivity;
import com.evvirex.android.yyjn.R;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class WithdrawServiceV5Test extends ServiceTestBase {
    private WithdrawServiceV5 withdraws;

    /** 800 to start with; the 300 and 500 tiers need no login days or level (500 goes to review). */
    @BeforeClass
    public static void richPlayer() {
        // Changes the shared server data once for the whole class, before any test in it runs.
        server.data().put("startBalance", "800.00");
        JSONArray tiers = server.data().getJSONObject("withdraw").getJSONArray("tiers");
        for (int i = 1; i <= 2; i++) {
            tiers.getJSONObject(i).put("totalDdays", 0);
            tiers.getJSONObject(i).put("totalLevel", 0);
        }
        tiers.getJSONObject(1).put("review", false);
    }

    @Before
    public void loadAccount() {
        withdraws = service(WithdrawServiceV5.class);
        waitFor("account", () -> service(GameDataService.class).getAmount() > 0);
    }

    private WithdrawResult withdraw(int id) {
        WithdrawResult[] result = new WithdrawResult[1];
        withdraws.withdraw(id, r -> result[0] = r);
        waitFor("withdraw " + id, () -> result[0] != null);
        return result[0];
    }

    @Test
    public void withdrawChecksBindBalanceAndTierThenPays() {
        WithdrawConfigBean[] config = new WithdrawConfigBean[1];
        withdraws.getGameConfig(c -> config[0] = c);
        waitFor("tiers", () -> config[0] != null);
        // Five tiers and three tip bars is what the server data sends.
        assertEquals(5, config[0].withdrawConfigs.size());
        assertEquals(3, config[0].tipBarList.length);
        // The call is refused with 1007 before wxBind and no longer after it.
        assertEquals("1007", withdraw(1).code);
        wxBind();
        WithdrawResult[] paid = new WithdrawResult[1];
        // The 1005 refusal must leave the service free to run the withdraw(2) that starts inside
        // its own callback.
        withdraws.withdraw(4, r -> { // the callback may start the next withdraw at once
            assertEquals("1005", r.code);
            withdraws.withdraw(2, p -> paid[0] = p);
        });
        waitFor("withdraw 2", () -> paid[0] != null);
        assertEquals("0", paid[0].code);
        assertEquals("提现成功", paid[0].msg);
        // Worked number: 800.00 minus the 300 of tier id 2 leaves 500.00.
        assertEquals("500.00", service(GameDataService.class).getAmountString());
        assertEquals("0", withdraw(1).code);
        // A second withdrawal of tier 1 is refused with 1003 and the already-received message.
        WithdrawResult used = withdraw(1);
        assertEquals("1003", used.code);
        assertEquals("您已领取该福利", used.msg);
        assertEquals("提现申请已提交，请等待审核", withdraw(3).msg);
        WithdrawRecordList[] records = new WithdrawRecordList[1];
        withdraws.getWithdrawRecord(0, r -> records[0] = r);
        waitFor("records", () -> records[0] != null);
        List<String> shown = new ArrayList<>();
        for (WithdrawRecord r : records[0].data) {
            shown.add(r.amount + ":" + r.status);
        }
        // Records come back newest first: the 500 request under review shows as 6 (waiting), and
        // the paid 0.3 and 300 show as 2.
        assertEquals("[500:6, 0.3:2, 300:2]", shown.toString());
    }

    /** Paid (4, 5, 10, 11) show as 2, waiting (0, 3) as 6, others unchanged. */
    @Test
    public void recordStatusesAreMerged() throws Exception {
        WithdrawRecordList list = new WithdrawRecordList();
        list.data = new ArrayList<>();
        // One record for each status from 0 to 12, in order, so every mapped value and every
        // unchanged value lands at its own index in the result.
        for (int s = 0; s <= 12; s++) {
            WithdrawRecord r = new WithdrawRecord();
            r.status = s;
            list.data.add(r);
        }
        // Found by name and parameter type, so renaming or changing setRecordStatus makes this
        // lookup throw NoSuchMethodException.
        Method merge = WithdrawServiceV5.class.getDeclaredMethod("setRecordStatus", WithdrawRecordList.class);
        merge.setAccessible(true);
        merge.invoke(withdraws, list);
        StringBuilder merged = new StringBuilder();
        for (WithdrawRecord r : list.data) {
            merged.append(r.status).append(' ');
        }
        assertEquals("6 1 2 6 2 2 6 7 8 9 2 2 12 ", merged.toString());
    }

    /** The 300 tier asks for a phone number first: 11 digits, 1 then 3-9 (the field takes 11 at most). */
    @Test
    public void tier300WithdrawsOnlyWithAValidPhoneNumber() {
        // withdraw(game, ...) shows its phone dialog in this activity, which is why the activity
        // is built first.
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        withdraws.getGameConfig(c -> { });
        waitFor("tiers", () -> !withdraws.isExpired());
        WithdrawResult[] result = new WithdrawResult[1];
        withdraws.withdraw(game, 2, r -> result[0] = r);
        EditText phone = game.findViewById(R.id.withdrawTip300Phone);
        // Each of these breaks one rule: an empty field, a second digit of 2, ten digits, a first
        // digit of 2, and a letter.
        for (String wrong : new String[]{"", "12812345678", "1381234567", "23812345678", "1381234567a"}) {
            phone.setText(wrong);
            game.findViewById(R.id.withdrawTip300Btn).performClick();
            // A rejected click leaves the stored phone number empty.
            assertEquals("", withdraws.getPhoneNum());
        }
        phone.setText("13812345678");
        game.findViewById(R.id.withdrawTip300Btn).performClick();
        assertEquals("13812345678", withdraws.getPhoneNum());
        // The field is gone after a valid number, so the dialog has closed.
        assertNull(game.findViewById(R.id.withdrawTip300Phone));
        waitFor("withdraw", () -> result[0] != null);
        // There is no WeChat bind in this test, so once the number is accepted the withdrawal goes
        // on and is refused with 1007.
        assertEquals("1007", result[0].code);
    }
}
