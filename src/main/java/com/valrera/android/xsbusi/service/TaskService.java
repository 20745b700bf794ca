/*
 * Keeps a list of game tasks loaded from the server, tracks their progress on the device and
 * claims their rewards. The base service fetches the config, and a cached copy from an earlier day
 * counts as expired. After a fetch, any progress saved under TASK_INFO replaces the fetched task
 * list; if fetching gives up, the list bundled in the assets is used. Game events go through
 * storageTaskData, which moves tasks from open (0) to done (2), and getTaskReward claims a done
 * task on the server and marks it claimed (1). Each change is saved to DataCenter and sent to the
 * bridge as a red-dot state or a reward result.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.TaskConfig;
import com.valrera.android.xsbusi.module.TaskRewardBean;
import com.valrera.android.xsbusi.module.TaskRewardResult;
import com.valrera.android.xsbusi.utils.AssetUtil;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskService extends BaseService<TaskConfig> {

    /**
     * DataCenter key that holds the whole task list as JSON, including statuses and progress, so
     * they outlive a fresh fetch.
     */
    private final String TASK_INFO = "task_info";

    public TaskService() {
    }

    @Override
    protected String getRequestAction() {
        return "xigua/task/list";
    }


    @Override
    protected boolean isExpired() {
        // Expired when nothing is loaded, or when the config's timestamp falls on a different day
        // than the SDK clock, so a list loaded yesterday counts as expired today.
        if (config == null || config.data == null) {
            return true;
        } else {
            return !Utils.isSameDay(XSSdk.getCurrentTime(), config.timeStamp);
        }
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        String data = DataCenter.getString(TASK_INFO, null);
        if (!TextUtils.isEmpty(data)) {
            if (config != null && config.data != null && config.data.taskList != null) {
                // The saved list replaces the server's list entirely, so tasks the server added or
                // changed are not seen while a saved copy exists.
                config.data.taskList = JSON.parseArray(data, TaskConfig.TaskConfigBean.TaskLis.class);
                restoreConfig();
            }
        }
    }

    @Override
    protected void onUpdateConfigFailOver() {
        super.onUpdateConfigFailOver();
        // Without the server's list, the task list shipped in the assets is used.
        config = initTaskList();
    }

    /**
     * Returns the JSON of the first task not yet claimed and fires task_show; returns null when
     * there are no tasks.
     */
    public String getTaskData() {
        if (config == null || config.data == null || config.data.taskList == null || config.data.taskList.size() <= 0) {
            return null;
        }
        XSSdk.onEvent("task_show", "{}");
        List<TaskConfig.TaskConfigBean.TaskLis> taskList = config.data.taskList;
        for (int i = 0; i < taskList.size(); i++) {
            // Withdraw tasks are marked claimed as soon as a withdraw price exists, and this runs
            // before the status check, so such a task is skipped in this same pass.
            if (taskList.get(i).rewardType == 1 && XSBusiSdk.hasWithdrawPrice()) {
                storageWithdrawTask(false);
            }
            if (taskList.get(i).status != 1) {
                // A done task that isn't last carries the next task's extNum: tasks with extNum 4
                // and 7 give the first task nextExtNum 7.
                if (taskList.get(i).status == 2 && i < taskList.size() - 1) {
                    taskList.get(i).nextExtNum = taskList.get(i + 1).extNum;
                }
                return JSON.toJSONString(taskList.get(i));
            }
        }
        // Reached only when every task is claimed, in which case the last task is returned.
        return JSON.toJSONString(taskList.get(taskList.size() - 1));
    }


    /**
     * Counts tasks that are done but not claimed; callers turn a count above zero into a visible
     * red dot.
     */
    public int checkTaskStatus() {
        int count = 0;
        if (config != null && config.data != null && config.data.taskList != null && config.data.taskList.size() > 0) {
            for (int i = 0; i < config.data.taskList.size(); i++) {
                if (config.data.taskList.get(i).status == 2) {
                    count++;
                }
            }
        }
        return count;
    }


    /**
     * taskType 6：直接完成第一个未完成的任务
     * taskType 7：extNum 匹配时累计进度，达到 tagNum 后完成
     */
    public void storageTaskData(int taskType, int fishId) {
        // Only the first open task (status 0) is considered; done (2) and claimed (1) tasks are
        // skipped. For type 6 it is always the one changed. For type 7 the loop moves on to later
        // open tasks when the fishId does not match.
        if (config != null && config.data != null && config.data.taskList != null && config.data.taskList.size() > 0) {
            List<TaskConfig.TaskConfigBean.TaskLis> taskList = this.config.data.taskList;
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).status == 0) {
                    // Any taskType other than 6 or 7 changes nothing.
                    if (taskType == 6) {
                        taskList.get(i).status = 2;
                        sendTaskRewardStatus(true);
                        config.data.taskList = taskList;
                        restoreConfig();
                        DataCenter.putString(TASK_INFO, JSON.toJSONString(config.data.taskList));
                        XSSdk.onEvent("task_finish", new Gson().toJson(Collections.singletonMap("taskId", taskList.get(i).taskId)));
                        return;
                    } else if (taskType == 7) {
                        if (fishId == taskList.get(i).extNum) {
                            // With tagNum 3 and alreadyNum 2, the task completes and alreadyNum is
                            // not raised; with alreadyNum 1, it only grows to 2.
                            if (taskList.get(i).alreadyNum + 1 >= taskList.get(i).tagNum) {
                                taskList.get(i).status = 2;
                                sendTaskRewardStatus(true);
                                XSSdk.onEvent("task_finish", new Gson().toJson(Collections.singletonMap("taskId", taskList.get(i).taskId)));
                            } else {
                                taskList.get(i).alreadyNum += 1;
                            }
                            config.data.taskList = taskList;
                            restoreConfig();
                            DataCenter.putString(TASK_INFO, JSON.toJSONString(config.data.taskList));
                            return;
                        }
                    }

                }
            }
        }
    }


    /**
     * 将提现类任务的状态置为 1 并存储
     */
    public void storageWithdrawTask(boolean isShowRed) {
        if (config != null && config.data != null && config.data.taskList != null) {
            List<TaskConfig.TaskConfigBean.TaskLis> taskList = this.config.data.taskList;
            // Every rewardType 1 task is set to claimed whatever its status. The list is saved for
            // each match, and with isShowRed the red dot is also sent for each match.
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).rewardType == 1) {
                    taskList.get(i).status = 1;
                    restoreConfig();
                    DataCenter.putString(TASK_INFO, JSON.toJSONString(config.data.taskList));
                    if (isShowRed) {
                        sendTaskRewardStatus(checkTaskStatus() > 0);
                    }
                }
            }
        }
    }

    public void getTaskReward(final int taskId) {
        // Posts the task id to the draw endpoint; the outcome reaches the bridge only through
        // sendTaskRewardResult.
        Map param = new HashMap();
        param.put("taskId", taskId);
        postRequest("xigua/task/draw", param, new RequestHandler<TaskRewardBean>() {
            @Override
            public void onPostRequestSuccess(String url, TaskRewardBean resp, String msg) {
                // Stays "0" when no task in the list has this taskId.
                String rewardPrice = "0";
                // Dereferences config.data.taskList without a null check, so it assumes a loaded
                // config. Every matching taskId is marked status 1 and saved to TASK_INFO, which
                // the next fetch restores, and the last match's amount is reported.
                for (int i = 0; i < config.data.taskList.size(); i++) {
                    if (config.data.taskList.get(i).taskId == taskId) {
                        rewardPrice  = config.data.taskList.get(i).amount;
                        config.data.taskList.get(i).status = 1;
                        restoreConfig();
                        DataCenter.putString(TASK_INFO, JSON.toJSONString(config.data.taskList));
                    }
                }
                XSSdk.onEvent("task_reward", new Gson().toJson(Collections.singletonMap("taskId", taskId)));

                // Amount and balance from the response are passed on as empty strings when absent.
                ServiceManager.getService(GameDataService.class).onReward(0, resp.data.getAmount() != null ? resp.data.getAmount() : "",
                        resp.data.getBalance() != null ? resp.data.getBalance() : "");

                XSBusiSdk.refreshAccount();
                sendTaskRewardResult(new TaskRewardResult("0", "领取成功", rewardPrice));
                // Sent after the claim, so the red dot reflects the done tasks that remain.
                sendTaskRewardStatus(checkTaskStatus() > 0);
            }

            @Override
            public void onPostRequestFail(String url, int status, String msg) {
                sendTaskRewardResult(new TaskRewardResult("-1", "领取奖励失败", ""));
            }

            @Override
            public void onPostRequestServerError(String url, String errCode, String response) {
                // The server's raw response becomes the message sent with code -1.
                sendTaskRewardResult(new TaskRewardResult("-1", response, ""));
            }
        });
    }

    /**
     * Results go to the bridge as JSON under the task_reward callback.
     */
    public void sendTaskRewardResult(TaskRewardResult result) {
        BridgeHelper.getBridge().XSSdkCallback("task_reward", JSON.toJSONString(result));
    }

    /**
     * Sends {"isShow":true} or {"isShow":false} on the task_redot callback.
     */
    public void sendTaskRewardStatus(boolean isShow) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("isShow", isShow);
        BridgeHelper.getBridge().XSSdkCallback("task_redot", JSON.toJSONString(map));
    }

    /**
     * Returns null when no application is set, which leaves config null so isExpired keeps
     * reporting expired.
     */
    private TaskConfig initTaskList() {
        if (ValreRaApplication.mApplication != null) {
            String json = AssetUtil.getStringFormAsset(ValreRaApplication.mApplication, "task_list.json");
            return JSON.parseObject(json, TaskConfig.class);
        }
        return null;
    }

}
