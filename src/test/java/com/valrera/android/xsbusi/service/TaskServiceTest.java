/*
 * Tests of TaskService against the test server. Each test first waits for the task list, then
 * reports progress with storageTaskData(type, value) and reads back the shown task as JSON from
 * getTaskData and the red dot from the "task_redot" callback. Claims go through getTaskReward and
 * are checked on the "task_reward" callback's code, amount and message, and on the balance that
 * GameDataService holds. The last test links the task list to WithdrawServiceV5: it binds WeChat,
 * redeems a gift code and then makes a withdrawal.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TaskServiceTest extends ServiceTestBase {
    private TaskService tasks;

    @Before
    public void loadTasks() {
        tasks = service(TaskService.class);
        // Each test starts only after the list has been fetched, so shown() never parses a missing
        // list.
        waitFor("task list", () -> tasks.getTaskData() != null);
    }

    private JSONObject shown() {
        return JSON.parseObject(tasks.getTaskData());
    }

    private boolean redot() {
        // Reads the "task_redot" callback, so a report must have arrived since callbacks was last
        // cleared.
        return JSON.parseObject(callback("task_redot")).getBooleanValue("isShow");
    }

    @Test
    public void fishTaskCompletesAtTagNumAndIsClaimed() {
        assertEquals(1, shown().getIntValue("taskId"));
        // Clearing callbacks first lets the next assert show that two type-7 reports raise no red
        // dot; only the third one completes task 1.
        callbacks.clear();
        tasks.storageTaskData(7, 1);
        tasks.storageTaskData(7, 1);
        assertNull(callback("task_redot"));
        tasks.storageTaskData(7, 1);
        assertTrue(redot());
        // The claimed amount and the new balance are both 1.00, so the balance was 0.00 before the
        // claim.
        JSONObject reward = call("task_reward", () -> tasks.getTaskReward(3));
        assertEquals("0", reward.getString("code"));
        assertEquals("1.00", reward.getString("amount"));
        assertEquals("1.00", service(GameDataService.class).getAmountString());
        assertFalse(redot());
    }

    /** Type 6 finishes the first open task; a claimed task stays closed and is not shown again. */
    @Test
    public void claimedTasksStayClosed() {
        tasks.storageTaskData(6, 0);
        assertEquals(2, shown().getIntValue("status"));
        call("task_reward", () -> tasks.getTaskReward(1));
        // Zeroing timeStamp makes checkConfigUpdate fetch again, and a nonzero timeStamp marks
        // that the fetch has finished.
        tasks.config.timeStamp = 0; // the next day's fetch keeps the claim
        tasks.checkConfigUpdate();
        waitFor("task list again", () -> tasks.config.timeStamp != 0);
        assertEquals(2, shown().getIntValue("taskId"));
        tasks.storageTaskData(6, 0);
        JSONObject next = shown();
        assertEquals(2, next.getIntValue("taskId"));
        assertEquals(2, next.getIntValue("status"));
        assertEquals(1, next.getIntValue("nextExtNum"));
        // Claiming slot 1 again fails with code -1 and the already-claimed message, not with a
        // second payout.
        JSONObject again = call("task_reward", () -> tasks.getTaskReward(1));
        assertEquals("-1", again.getString("code"));
        assertEquals("该任务奖励已领取", again.getString("msg"));
    }

    /** The withdraw task (rewardType 1) closes once the first cash tier is used up. */
    @Test
    public void withdrawTaskClosesWhenTheFirstTierIsUsed() {
        wxBind();
        call("gift_code_reward", () -> service(RedPacketServiceV3.class).getGiftCodeReward("VIP888"));
        WithdrawServiceV5 cash = service(WithdrawServiceV5.class);
        // The empty callback only starts the tier load; ServiceTestBase sets isExpired to true
        // before each test, so !isExpired() means the tiers have arrived.
        cash.getGameConfig(c -> { });
        waitFor("tiers", () -> !cash.isExpired());
        String[] code = new String[1];
        cash.withdraw(1, r -> code[0] = r.code);
        waitFor("withdraw", () -> code[0] != null);
        assertEquals("0", code[0]);
        // After tier 1 has been withdrawn, the shown task moves from 1 to 2.
        assertEquals(2, shown().getIntValue("taskId"));
    }
}
