/*
 * Runs the cash-out flow for the player's in-game balance on top of BaseService, which fetches and
 * caches the tier list from the "xigua/rewardExplain/v1" action in the inherited config field.
 * getGameConfig hands that config to one waiting callback, fetching first when the static
 * isExpired flag is set, and rewrites its tip text for some channels. withdraw checks the busy
 * flag, registration, the FMAgent token, the tier and the balance, then posts the request. Every
 * result goes through sendWithdrawResult, which may re-fetch the config before onWithdrawComplete
 * clears the busy state and calls the caller back. The remaining public methods read the cached
 * tiers to drive red dots, guide bubbles, event reports and the 300 tip overlay; withdraw reads
 * config.data directly, so it expects a loaded config.
 */
package com.valrera.android.xsbusi.service;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tongdun.android.shell.FMAgent;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.GuideBean;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.BigDecimalUtil;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;
import com.evvirex.android.yyjn.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawServiceV5 extends BaseService<WithdrawConfigV3> {

    /**
     * Shared by every instance because it is static. It is set to false only by
     * onUpdateConfigSuccess and back to true by getWithdrawConfig, and while true getGameConfig
     * starts a fetch instead of answering from the cache.
     */
    public static volatile boolean isExpired = true;

    private static final int CODE_WITHDRAWSGIN_SUCCESS = 0;
    private static final int CODE_WITHDRAWSGIN_ERROR = 2001;

    private static final int CODE_WITHDRAW_SUCCESS = 0;

    /**
     * Client-side result codes carried in WithdrawResult to the caller; 1001 to 1006 are produced
     * in this class, and 1007 is public while the rest are private.
     */
    private static final int CODE_BLACKBOX_ERROR = 1001;
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    private static final int CODE_ITEM_CONDITION_ERROR = 1004;
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    private static final int CODE_WITHDRAW_ERROR = 1006;
    public static final int CODE_WXBIND_ERROR = 1007;
    private static final int CODE_WITHDRAW_TIMEOUT_ERROR = 1008;
    /**
     * 1000 * 60 * 10 = 600,000 ms, so getGameConfig re-initialises FMAgent at most once every ten
     * minutes.
     */
    private static final int FMAGENT_INIT_EXPERID = 1000 * 60 * 10;
    private static final String KEY_PHONE_NUM = "KEY_USER_PHONE_NUMBER";
    private static final String KEY_WITHDRAW300_TIP_SHOWN = "HAS_WITHDRAW300_TIP_SHOWN";
    /**
     * Server response codes compared in the withdraw request's server-error handler; both lead to
     * the same refresh-then-report path as any other server code.
     */
    private static final String RESPCODE_HASDRAW = "100008";
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";
    /**
     * Starts at 0, so on the first getGameConfig the current time minus 0 exceeds ten minutes and
     * FMAgent is always initialised.
     */
    private long lastFMAgentInit = 0;
    /**
     * Holds only the most recent caller waiting for a fetch; a second getGameConfig during the
     * same fetch overwrites it, and only the newer callback is notified.
     */
    private WithdrawConfigCallback withdrawConfigCallback;
    /**
     * withdrawDoing marks a withdraw in flight and withdrawTTL is its start on the elapsedRealtime
     * clock; together they let withdraw treat a flag older than 90 seconds as stale.
     */
    private volatile boolean withdrawDoing;
    private volatile long withdrawTTL;
    private volatile boolean getConfigDoing;
    private WithdrawCallback withdrawCallback;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this service, so the
     * busy toast and the 2-second retry delays run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * The tier of the in-flight withdraw; the success handler reads its balance to decide whether
     * to update the local amount, and onWithdrawComplete clears it.
     */
    private WithdrawItemV3 withdrawItem;

    public WithdrawServiceV5() {
    }

    @Override
    public boolean isExpired() {
        return isExpired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        // Marks the cache fresh and ends the in-progress fetch before handing the channel-adjusted
        // config to the single waiter, which is then dropped so it is called exactly once.
        super.onUpdateConfigSuccess();
        isExpired = false;
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(config.data));
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected void onUpdateConfigFailOver() {
        super.onUpdateConfigFailOver();
        // On final failure the waiter receives null rather than stale data, so callers must handle
        // a null config bean.
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(null);
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected Map<String, Object> getRequestParams() {
        // The config request carries the player's current amount as a string, read from
        // GameDataService on every call.
        Map<String, Object> params = new HashMap<>();
        params.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
        return params;
    }

    @Override
    protected String getRequestAction() {
        return "xigua/rewardExplain/v1";
    }

    public void getWithdrawConfig() {
        // Forcing expiry makes the following getGameConfig fetch, and the empty callback discards
        // the result, so the effect is just a refresh of the cached config.
        WithdrawServiceV5.isExpired = true;
        WithdrawConfigCallback callback = new WithdrawConfigCallback() {
            @Override
            public void onWithdrawConfigGet(WithdrawConfigBean withdrawConfigBean) {
            }
        };
        getGameConfig(callback);
    }

    public void getGameConfig(WithdrawConfigCallback callback) {
        // Example: with lastFMAgentInit at 1,000,000 ms, a call at 1,500,000 skips re-init
        // (500,000 < 600,000) and a call at 1,700,000 re-inits and stamps the new time.
        if (System.currentTimeMillis() - lastFMAgentInit > FMAGENT_INIT_EXPERID) {
            FMAgent.init(XSBusi.context, FMAgent.ENV_PRODUCTION);
            lastFMAgentInit = System.currentTimeMillis();
        }
        // When expired, the callback is stored and only the first caller triggers
        // checkConfigUpdate; later callers during the fetch only replace the stored callback. When
        // fresh, the cached config is delivered synchronously on the calling thread.
        if (isExpired()) {
            withdrawConfigCallback = callback;
            if (!getConfigDoing) {
                getConfigDoing = true;
                checkConfigUpdate();
            }
        } else {
            getConfigDoing = false;
            withdrawConfigCallback = null;
            callback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(config.data));
        }
    }

    // 合作渠道且无归因时，改写各档位提示文案并在提示列表首位插入提现规则
    private WithdrawConfigBean handleWithdrawConfig4OPPO(WithdrawConfigBean data) {
        // Applies only to a cooperative channel with no TrackingIOHelper attribution, and it edits
        // data in place, so the cached config.data itself carries the new text afterwards.
        if (XSBusiSdk.isCoopChannel()) {
            if (!TrackingIOHelper.hasTKIOAttr()) {
                if (data != null && data.withdrawConfigs != null && !data.withdrawConfigs.isEmpty()) {
                    for (WithdrawItemV3 item : data.withdrawConfigs) {
                        // Tiers are matched by exact balance strings "300", "500", "1000" and
                        // "2000"; any other tier, such as "0.3", keeps its server tipBar1.
                        if ("300".equals(item.balance)) {
                            item.tipBar1 = "账户余额满足300元\n累计登录3天，每天完成通关80关\n用户等级达到30级即可提现";
                        } else if ("500".equals(item.balance)) {
                            item.tipBar1 = "账户余额满足500元\n累计登录10天，每天完成通关80关\n用户等级达到31级即可提现";
                        } else if ("1000".equals(item.balance)) {
                            item.tipBar1 = "账户余额满足1000元\n累计登录15天，每天完成通关80关\n用户等级达到32级即可提现";
                        } else if ("2000".equals(item.balance)) {
                            item.tipBar1 = "账户余额满足2000元\n用户等级达到33级即可提现";
                        }
                    }
                    // Because the cached array is edited in place, this contains check keeps the
                    // rules entry from being inserted twice on later calls. Example: a 2-entry
                    // tipBarList becomes 3 entries with the rules text at index 0 and the old
                    // entries at 1 and 2.
                    if (data.tipBarList != null && !data.tipBarList[0].contains("提现规则")) {
                        String[] newTipList = new String[data.tipBarList.length + 1];
                        newTipList[0] = "提现规则：\n300元提现条件：账户余额满足300元；累计登录3天，每天完成通关80关；用户等级达到30级即可提现。\n" +
                                "500元提现条件：账户余额满足500元；累计登录10天，每天完成通关80关；用户等级达到31级即可提现。\n" +
                                "1000元提现条件：账户余额满足1000元；累计登录15天，每天完成通关80关；用户等级达到32级即可提现。\n" +
                                "2000元提现条件：账户余额满足2000元；用户等级达到33级即可提现。";
                        // With getMoreWd the rules entry is replaced by a longer text that also
                        // lists the extra tiers and their item-based conditions.
                        if (XSBusiSdk.getMoreWd()) {
                            newTipList[0] = "提现规则：\n" +
                                    "300元提现条件：账户余额满足300元；累计登录3天，并且每天合成5个郁金香；用户等级达到30级即可提现。\n" +
                                    "500元提现条件：账户余额满足500元；累计登录10天，并且每天合成5个郁金香；用户等级达到31级即可提现。\n" +
                                    "1000元提现条件：账户余额满足1000元；累计登录15天，并且每天合成5个郁金香；用户等级达到32级即可提现。\n" +
                                    "2000元提现条件：账户余额满足2000元；用户等级达到33级即可提现。\n" +
                                    "郁金香的0.3元提现条件：消耗1个郁金香即可提现。\n" +
                                    "郁金香的0.5元提现条件：消耗3个郁金香即可提现。\n" +
                                    "郁金香的25元提现条件：消耗15个郁金香；累计登录3天，并且每天合成5个郁金香；用户等级达到30级即可提现。\n" +
                                    "郁金香的100元提现条件：消耗40个郁金香，累计登录7天，并且每天合成5个郁金香；用户等级达到31级即可提现。\n" +
                                    "郁金香的300元提现条件：消耗80个郁金香，累计登录10天，并且每天合成5个郁金香；用户等级达到32级即可提现。\n" +
                                    "郁金香的500元提现条件：消耗120个郁金香，累计登录15天，并且每天合成5个郁金香；用户等级达到33级即可提现。";
                        }
                        // Shifts every original entry up by one so index 0 stays free for the
                        // rules text.
                        for (int i = 0; i < data.tipBarList.length; ++i) {
                            newTipList[i + 1] = data.tipBarList[i];
                        }
                        data.tipBarList = newTipList;
                    }
                }
            }
        }
        return data;
    }

    public void withdraw(final int id, WithdrawCallback callback) {
        // Example on the elapsedRealtime clock: a withdraw started at 10,000 ms blocks a second
        // call at 95,000 (85,000 < 90,000) with only a toast and no callback, while a call at
        // 101,000 logs 1008 and proceeds as if the old one had ended.
        if (withdrawDoing && SystemClock.elapsedRealtime() - withdrawTTL < 1000 * 90) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SafeToast.show(XSBusi.context, "提现正在进行中，请耐心等待", Toast.LENGTH_SHORT);
                }
            });
            return;
        } else if (withdrawDoing) {
            XSSDKDebug.onError("ERROR_WITHDRAW_1008");
        }
        // Set before any check; every early return below goes through sendWithdrawResult and so
        // through onWithdrawComplete, which clears it again.
        withdrawDoing = true;
        withdrawTTL = SystemClock.elapsedRealtime();
        withdrawCallback = callback;
        // Without UnityNative registration the withdraw ends with the public 1007 code and no
        // config refresh.
        if (!UnityNative.hasRegister()) {
            sendWithdrawResult(new WithdrawResult(CODE_WXBIND_ERROR, "请先绑定微信", false));
            return;
        }
        // FMAgent.onEvent supplies the blackBox token sent with the request; an empty token ends
        // with 1001 and no refresh.
        String blackBox = FMAgent.onEvent(XSBusi.context);
        if (TextUtils.isEmpty(blackBox)) {
            sendWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR, "正在检测支付环境，请稍后重试。", false));
            XSSDKDebug.onError("ERROR_WITHDRAW_1001");
            return;
        }

        withdrawItem = null;
        // Looks the tier up in the cached config; an unknown id ends with 1002 and triggers a
        // config refresh.
        withdrawItem = getWithdrawItemById(id);
        if (withdrawItem == null) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, "提现额度未开启", true));
            XSSDKDebug.onError("ERROR_WITHDRAW_1002");
            return;
        }
        // Only type 1 tiers are limited; for them residue 0 means no claims left, and daysUp == 1
        // picks the "used up today" message over the "already claimed" one. Both refresh the
        // config.
        boolean isOneOff = hasTimeLimit(withdrawItem);
        if (isOneOff && withdrawItem.residue == 0) {
            if (withdrawItem.daysUp == 1) {
                sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "今日次数用完，明日再来领取吧！", true));
            } else {
                sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "您已领取该福利", true));
            }
            return;
        }
        // The tier's balance string is parsed to a float and compared with the live amount; for
        // example tier "300" with an amount of 250.5 ends with 1005 and no refresh.
        if (Utils.getFloatValue(withdrawItem.balance) > ServiceManager.getService(GameDataService.class).getAmount()) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "余额不足，无法提现", false));
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("blackBox", blackBox);
            params.put("n", id);
            params.put("amount", ServiceManager.getService(GameDataService.class).getAmountString());
            // types is 14 for the "0.3" tier and 19 for all others; the saved phone number is
            // added only for the "300" tier and only when one is stored.
            params.put("dfdrRewardType", 2);
            if ("0.3".equals(withdrawItem.balance)) {
                params.put("types", 14);
            } else {
                params.put("types", 19);
            }
            if ("300".equals(withdrawItem.balance) && !TextUtils.isEmpty(getPhoneNum())) {
                params.put("phone", getPhoneNum());
            }
            // On success the local balance is replaced with the server's balance except for the
            // "0.3" tier, and the result asks for a refresh, so the caller is notified only after
            // the config has been re-fetched or the retries run out.
            postRequest("withdraw", params, new RequestHandler<WithdrawBeanV3>() {
                @Override
                public void onPostRequestSuccess(String action, WithdrawBeanV3 response, String msg) {
                    if (!"0.3".equals(withdrawItem.balance)) {
                        ServiceManager.getService(GameDataService.class).onWithdraw(response.data.balance);
                    }
                    sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, "" + response.msg, true));
                }

                @Override
                public void onPostRequestFail(String action, int code, String msg) {
                    // A transport failure reports 1006 straight away without refreshing, while
                    // every server error code below reports 1006 after a refresh.
                    onWithdrawReuqestError("" + msg, false);
                }

                @Override
                public void onPostRequestServerError(String action, String code, String msg) {
                    if (RESPCODE_HASDRAW.equals(code)) {
                        onWithdrawReuqestError("" + msg, true);
                    } else if (RESPCODE_WAIT_WITHDRAW.equals(code)) {
                        onWithdrawReuqestError("" + msg, true);
                    } else {
                        onWithdrawReuqestError("" + msg, true);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or posting the request ends the withdraw with 1006 and
            // no refresh, so the busy flag is still cleared.
            onWithdrawReuqestError("提现异常", false);
        }
    }

    /**
     * Wraps a message in code 1006; needRefresh decides whether the config is re-fetched before
     * the caller hears the result.
     */
    public void onWithdrawReuqestError(String msg, boolean needRefresh) {
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, msg, needRefresh));
    }

    /**
     * Results flagged for refresh start with three attempts; all others complete immediately.
     */
    private void sendWithdrawResult(WithdrawResult result) {
        if (result.refresh) {
            refreshWithdrawConfig(result, 3);
        } else {
            onWithdrawComplete(result);
        }
    }

    /**
     * Re-posts the config action with the current params and always ends in onWithdrawComplete.
     * With retryCount 3 there are at most three attempts spaced 2 seconds apart: 3 and 2 schedule
     * a retry, and at 1 the check 1 - 1 > 0 fails so the original result is delivered and an error
     * is logged.
     */
    private void refreshWithdrawConfig(final WithdrawResult withdrawResult, final int retryCount) {
        postRequest(getRequestAction(), getRequestParams(), new RequestHandler<WithdrawConfigV3>() {
            @Override
            public void onPostRequestSuccess(String action, WithdrawConfigV3 response, String msg) {
                // Replaces the cached config directly and calls restoreConfig; isExpired is not
                // changed here.
                config = response;
                restoreConfig();
                onWithdrawComplete(withdrawResult);
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                if (retryCount - 1 > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult, retryCount - 1);
                        }
                    }, 2000);
                } else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH");
                }
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                if (retryCount - 1 > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshWithdrawConfig(withdrawResult, retryCount - 1);
                        }
                    }, 2000);
                } else {
                    onWithdrawComplete(withdrawResult);
                    XSSDKDebug.onError("ERROR_WITHDRAW_REFRESH_SV");
                }
            }
        });
    }

    /**
     * This is the single exit for a withdraw. It clears the busy state, callback and item before
     * notifying, so the callback may start another withdraw right away.
     */
    private void onWithdrawComplete(WithdrawResult withdrawResult) {
        withdrawDoing = false;
        withdrawTTL = 0;
        // Copying the callback to a local is what lets the field be nulled before the call while
        // still notifying the right caller.
        WithdrawCallback callback = withdrawCallback;
        withdrawCallback = null;
        withdrawItem = null;
        if (callback != null) {
            callback.onWithdrawResult(withdrawResult);
        }
    }

    /**
     * Linear search returning the first tier with a matching id, or null; it dereferences
     * config.data.withdrawConfigs without null checks.
     */
    private WithdrawItemV3 getWithdrawItemById(int id) {
        for (WithdrawItemV3 item : config.data.withdrawConfigs) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Both failure paths build a WithdrawRecordList carrying only code and msg and send it through
     * the same callback, so callers tell success from failure by the code; a transport failure's
     * int code is turned into a string.
     */
    public void getWithdrawRecord(int maxId, final WithdrawRecordCallback drawCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("maxId", maxId);
        postRequest("/withdraw/list", params, new RequestHandler<WithdrawRecordList>() {
            @Override
            public void onPostRequestSuccess(String action, WithdrawRecordList response, String msg) {
                // Statuses are normalised before the list reaches the caller.
                setRecordStatus(response);
                drawCallback.onWithdrawRecordResult(response);
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                WithdrawRecordList list = new WithdrawRecordList();
                list.code = "" + code;
                list.msg = msg;
                drawCallback.onWithdrawRecordResult(list);
            }

            @Override
            public void onPostRequestServerError(String action, String code, String msg) {
                WithdrawRecordList list = new WithdrawRecordList();
                list.code = code;
                list.msg = msg;
                drawCallback.onWithdrawRecordResult(list);
            }
        });
    }

    private void sendWithdrawRecordResult(WithdrawRecordList list) {
        // Serialises the list with fastjson and sends it over the bridge under the
        // "withdraw_record" key.
        BridgeHelper.getBridge().XSSdkCallback("withdraw_record", JSON.toJSONString(list));
    }

    // 将服务端返回的多种状态归并为展示用的状态
    private void setRecordStatus(WithdrawRecordList list) {
        if (list != null && list.data != null) {
            for (WithdrawRecord record : list.data) {
                // Maps 4, 5, 10 and 11 to 2 and maps 0 and 3 to 6; other values are left as they
                // are. Example: a record with status 10 is delivered as 2, one with 3 as 6, one
                // with 1 stays 1.
                if (record.status == 4 || record.status == 5 || record.status == 10 || record.status == 11) {
                    record.status = 2;
                } else if (record.status == 0 || record.status == 3) {
                    record.status = 6;
                }
            }
        }
    }

    private boolean hasTimeLimit(WithdrawItemV3 item) {
        // A type 1 tier is treated as limited, which is what lets withdraw reject it once residue
        // is 0.
        return item.type == 1;
    }

    public boolean isWithdrawRedotShow() {
        if (config != null &&
                config.data != null &&
                config.data.withdrawConfigs != null) {
            for (WithdrawItemV3 item : config.data.withdrawConfigs) {
                // True when some "0.3" tier has claims left and either InitConfigService's
                // withdraw mode is 0 or the red packet success count has reached the configured
                // limit.
                if ("0.3".equals(item.balance) && item.residue > 0 && (ServiceManager.getService(InitConfigService.class).getWithdrawMode() == 0 || ServiceManager.getService(RedPacketServiceV3.class).getSUCCCOUNT() >= ServiceManager.getService(InitConfigService.class).getWithdrawLimit())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void checkWithdrawRedot() {
        HashMap map = new HashMap();
        // Goes through ServiceManager and uses hasWithdraw, not isWithdrawRedotShow, then sends
        // {"isShow": true or false} over the bridge under "withdraw_redot".
        map.put("isShow", ServiceManager.getService(WithdrawServiceV5.class).hasWithdraw());
        BridgeHelper.getBridge().XSSdkCallback("withdraw_redot", JSON.toJSONString(map));
    }

    public boolean is300LoginDateOver() {
        if (config != null &&
                config.data != null &&
                config.data.withdrawConfigs != null) {
            for (WithdrawItemV3 item : config.data.withdrawConfigs) {
                // True as soon as a "300" tier has daysLogin at or above totalDdays; false when no
                // config or no such tier.
                if ("300".equals(item.balance) && item.daysLogin >= item.totalDdays) {
                    return true;
                }
            }
        }
        return false;
    }

    public float getNextWithdrawAmount() {
        // Only type 2 tiers are read, in list order, returning the first balance above the amount.
        // Example: type 2 balances 300, 500, 1000 and amount 600 give 1000; amount 1500 also gives
        // 1000, the last one read; with no type 2 tier the default 2000 is returned.
        float next = 2000;
        if (config != null && config.data != null && config.data.withdrawConfigs != null) {
            float amount = ServiceManager.getService(GameDataService.class).getAmount();
            for (WithdrawItemV3 item : config.data.withdrawConfigs) {
                if (item.type != 2) {
                    continue;
                }
                next = Utils.getFloatValue(item.balance);
                if (amount < next) {
                    return next;
                }
            }
        }
        return next;
    }

    public String getGuideBubblesText() {
        // Anti mode overrides everything with a phase 4 bubble.
        if (ServiceManager.getService(RedPacketServiceV3.class).getAntiMode()) {
            GuideBean guideBean = new GuideBean();
            guideBean.phase = 4;
            return JSON.toJSONString(guideBean);
        }
        // Phase 1 shows the gap to 300; for example an amount of 120.5 gives firstValue "179.5".
        // An amount of 0 or of 300 or more falls through to the config branch.
        if (Utils.getDoubleValue(XSBusiSdk.getUserAmount()) > 0 && Utils.getDoubleValue(XSBusiSdk.getUserAmount()) < 300.0) {
            double missingAmount = BigDecimalUtil.sub(300, Utils.getDoubleValue(XSBusiSdk.getUserAmount()));
            GuideBean guideBean = new GuideBean();
            guideBean.phase = 1;
            guideBean.firstValue = missingAmount + "";
            guideBean.secondValue = "300";
            return JSON.toJSONString(guideBean);
        } else if (config != null && config.data != null && config.data.withdrawConfigs != null && config.data.withdrawConfigs.size() > 0) {
            // Only the first "300" tier decides the bubble, and the loop returns on it; without
            // such a tier the empty bean at the end is returned.
            for (int i = 0; i < config.data.withdrawConfigs.size(); i++) {
                WithdrawItemV3 d = config.data.withdrawConfigs.get(i);
                if (d.balance.equals("300")) {
                    if (d.daysLogin < d.totalDdays) {
                        if (XSBusiSdk.getMoreWd()) {
                            int minCount = ServiceManager.getService(InitConfigService.class).getYjxSecondLimit();
                            // When the login days are not yet met and the amount is at least 300,
                            // phase 2 reports how many daily actions are still needed; for example
                            // a limit of 5 and a daily count of 2 give firstValue "3".
                            if (Utils.getDoubleValue(XSBusiSdk.getUserAmount()) >= 300 && XSBusiSdk.getDaily2048Count() < minCount) {
                                int nextMinCount = minCount - XSBusiSdk.getDaily2048Count();
                                GuideBean guideBean = new GuideBean();
                                guideBean.phase = 2;
                                guideBean.firstValue = nextMinCount + "";
                                guideBean.secondValue = "";
                                return JSON.toJSONString(guideBean);
                            }
                            return JSON.toJSONString(new GuideBean());
                        } else {
                            // The threshold check here reads XSBusiSdk.getWithdrawSecondLimit
                            // while the remaining count is computed from InitConfigService's
                            // getWithdrawSecondLimit.
                            if (Utils.getDoubleValue(XSBusiSdk.getUserAmount()) >= 300 && XSBusiSdk.getDailySUCCount() < XSBusiSdk.getWithdrawSecondLimit()) {
                                int minCount = ServiceManager.getService(InitConfigService.class).getWithdrawSecondLimit();
                                int nextMinCount = minCount - XSBusiSdk.getDailySUCCount();
                                GuideBean guideBean = new GuideBean();
                                guideBean.phase = 2;
                                guideBean.firstValue = nextMinCount + "";
                                guideBean.secondValue = "";
                                return JSON.toJSONString(guideBean);
                            }
                            return JSON.toJSONString(new GuideBean());
                        }
                    } else {
                        // Once login days are met, phase 3 shows how many successes remain toward
                        // the stored count (default 10) plus the current level; for example a
                        // stored count of 10 and 7 successes give "3". An empty bean is returned
                        // when none remain or the level is above 28.
                        int minCount = DataCenter.getInt(KEY_NEXT_LEVEL_COUNT, 10);
                        int nextMinCount = minCount - XSBusiSdk.getSUCCCount();
                        if (nextMinCount <= 0) {
                            return JSON.toJSONString(new GuideBean());
                        }
                        int curLevel = DataCenter.getInt(KEY_USER_LEVEL, 0);
                        if (curLevel > 28) {
                            return JSON.toJSONString(new GuideBean());
                        }
                        GuideBean guideBean = new GuideBean();
                        guideBean.phase = 3;
                        guideBean.firstValue = nextMinCount + "";
                        guideBean.secondValue = curLevel + "";
                        return JSON.toJSONString(guideBean);
                    }
                }
            }
        }
        return JSON.toJSONString(new GuideBean());
    }

    public boolean hasWithdraw() {
        if (this.config != null &&
                this.config.data != null &&
                this.config.data.withdrawConfigs != null) {
            if (this.config.data.withdrawConfigs.size() > 0) {
                // The amount must be strictly above 0.3, so exactly 0.3 does not qualify; then a
                // "0.3" tier with claims left and enough successes makes this true.
                if (Double.parseDouble(XSBusiSdk.getUserAmount()) > 0.3) {
                    for (int i = 0; i < this.config.data.withdrawConfigs.size(); i++) {
                        WithdrawItemV3 d = this.config.data.withdrawConfigs.get(i);
                        int successCount = XSBusiSdk.getSUCCCount();
                        if (d.balance.equals("0.3") && d.residue != 0 && successCount >= XSBusiSdk.getWithdraw3Limit()) {
                            return true;
                        }
                    }
                }
            }
        }
        // Only outside getMoreWd mode does any luck draw reward whose rewardType is not 1 also
        // count as something to withdraw.
        if(!XSBusiSdk.getMoreWd()) {
            List<LuckDrawReward> list = ServiceManager.getService(LuckDrawServiceV3.class).getLuckDrawRewardList();
            if (list != null && list.size() > 0) {
                int count = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).rewardType == 1) {
                        continue;
                    }
                    count++;
                }
                if (count > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void report300() {
        if (config != null && config.data != null) {
            // The user_balance_300 event is sent once, guarded by a stored flag that is set before
            // the event is reported.
            if (DataCenter.getInt(KEY_FIRST_300, 0) == 0) {
                DataCenter.putInt(KEY_FIRST_300, 1);
                HashMap m = new HashMap();
                m.put("redpackNum", XSBusiSdk.getSUCCCount());
                m.put("level", DataCenter.getInt(KEY_USER_LEVEL, 0));
                UnityNative.OnEvent("user_balance_300", new Gson().toJson(m));
            }
            if (config.data.withdrawConfigs != null && config.data.withdrawConfigs.size() > 1) {
                // Reads the second tier by position, so it assumes index 1 is the tier whose login
                // days are tracked; the balance_login event is sent on every call where its
                // daysLogin is 1 to 3, not only the first time.
                WithdrawItemV3 d = config.data.withdrawConfigs.get(1);
                if (d.daysLogin == 1 && DataCenter.getInt(KEY_BALANCE_LOGIN_1, 0) == 0) {
                    DataCenter.putInt(KEY_BALANCE_LOGIN_1, 1);
                } else if (d.daysLogin == 2 && DataCenter.getInt(KEY_BALANCE_LOGIN_2, 0) == 0) {
                    DataCenter.putInt(KEY_BALANCE_LOGIN_2, 1);
                } else if (d.daysLogin == 3 && DataCenter.getInt(KEY_BALANCE_LOGIN_2, 0) == 0) {
                    DataCenter.putInt(KEY_BALANCE_LOGIN_2, 1);
                }
                if (d.daysLogin > 0 && d.daysLogin <= 3) {
                    HashMap m = new HashMap();
                    m.put("loginDay", d.daysLogin);
                    m.put("redpackNum", XSBusiSdk.getSUCCCount());
                    m.put("level", DataCenter.getInt(KEY_USER_LEVEL, 0));
                    UnityNative.OnEvent("balance_login", new Gson().toJson(m));
                }
            }
        }
    }

    public String getFirstWithdrawPrice() {
        if (config != null &&
                config.data != null &&
                config.data.withdrawConfigs != null &&
                config.data.withdrawConfigs.size() > 0) {
            // Returns the first tier's balance as listed by the server, falling back to "0.3" when
            // no config or tiers are loaded.
            return config.data.withdrawConfigs.get(0).balance;
        }
        return "0.3";
    }

    public boolean hasWithdrawPrice() {
        // True only when the first tier exists and has no claims left; with no config it is false.
        return config != null &&
                config.data != null &&
                config.data.withdrawConfigs != null &&
                config.data.withdrawConfigs.size() > 0 &&
                config.data.withdrawConfigs.get(0).residue <= 0;
    }

    public boolean canWithdraw() {
        if (config != null &&
                config.data != null &&
                config.data.withdrawConfigs != null) {
            if (config.data.withdrawConfigs.size() > 0) {
                // Uses the same test as the first part of hasWithdraw, without the luck draw
                // rewards.
                if (Double.parseDouble(XSBusiSdk.getUserAmount()) > 0.3) {
                    for (int i = 0; i < config.data.withdrawConfigs.size(); i++) {
                        WithdrawItemV3 d = config.data.withdrawConfigs.get(i);
                        int successCount = XSBusiSdk.getSUCCCount();
                        if (d.balance.equals("0.3") && d.residue != 0 && successCount >= XSBusiSdk.getWithdraw3Limit()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public double hasNextWithdrawAmount(){
        if (config != null &&
                config.data != null &&
                config.data.withdrawConfigs != null) {
            // Returns the first tier in list order whose balance exceeds the amount; for example
            // tiers 0.3, 300, 500 and amount 120 give 300. It returns 0.0 when no tier is above
            // the amount or no config is loaded.
            double userAmount = Utils.getDoubleValue(XSBusiSdk.getUserAmount());
            for(WithdrawItemV3 d: config.data.withdrawConfigs){
                if (userAmount < Utils.getDoubleValue(d.balance)){
                    return Utils.getDoubleValue(d.balance);
                }
            }
        }
        return 0.0d;
    }

    public boolean is300Enable() {
        if (config != null &&
                config.data != null &&
                config.data.withdrawConfigs != null &&
                config.data.withdrawConfigs.size() > 0
        ) {
            for (WithdrawItemV3 item : config.data.withdrawConfigs) {
                // All four must hold on the same "300" tier: balance string, amount of at least
                // 300, login days met, and the config's level at or above the tier's totalLevel.
                if ("300".equals(item.balance) && Utils.getFloatValue(XSBusiSdk.getUserAmount()) >= 300 && item.daysLogin >= item.totalDdays && config.data.level >= item.totalLevel) {
                    return true;
                }
            }
        }
        return false;
    }

    public void check300Withdraw(){
        // The shown flag is written inside the UI runnable, so if no live main activity exists
        // nothing is stored and a later call can still show the tip.
        if (DataCenter.getInt(KEY_WITHDRAW300_TIP_SHOWN, 0) == 0){
            if (ServiceManager.getService(WithdrawServiceV5.class).is300Enable()){
                if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null && !AdVideoHelper.mainActivity.get().isFinishing()) {
                    AdVideoHelper.mainActivity.get().runOnUiThread(()->{
                        DataCenter.putInt(KEY_WITHDRAW300_TIP_SHOWN, 1);
                        FrameLayout content = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                        final View view = LayoutInflater.from(AdVideoHelper.mainActivity.get()).inflate(R.layout.view_withdraw_tip300, null);
                        ((TextView) view.findViewById(R.id.withdrawTip300Title)).setText(Html.fromHtml("<font color=#FF0000>300元</font>条件达成"));
                        ((TextView) view.findViewById(R.id.withdrawTip300Info)).setText(Html.fromHtml("您现在可以申请<font color=#FF0000>300元</font>打款"));
                        view.findViewById(R.id.withdrawTip300Btn).setOnClickListener(v -> {
                            content.removeView(view);
                            XSBusiSdk.openWithdraw();
                        });
                        // The overlay fills the activity's content frame; its button removes it
                        // and opens the withdraw screen.
                        content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    });
                }
            }
        }
    }

    public String getPhoneNum(){
        return DataCenter.getString(KEY_PHONE_NUM, "");
    }

    public void savePhoneNum(String num){
        DataCenter.putString(KEY_PHONE_NUM, num);
    }

    /**
     * For the "300" tier with no saved phone, a full-screen input overlay is shown first and the
     * withdraw starts only after a valid number is saved; every other case, including an unknown
     * id, goes straight to withdraw(id, callback), which reports 1002 for the unknown id.
     */
    public void withdraw(Activity activity, int id, WithdrawCallback withdrawCallback){
        WithdrawItemV3 item = getWithdrawItemById(id);
        if (TextUtils.isEmpty(getPhoneNum())){
            if (item != null) {
                if ("300".equals(item.balance)) {
                    activity.runOnUiThread(() -> {
                        FrameLayout content = activity.findViewById(android.R.id.content);
                        final View view = LayoutInflater.from(activity).inflate(R.layout.view_withdraw_tip300_2, null);
                        ((TextView) view.findViewById(R.id.withdrawTip300Title)).setText(Html.fromHtml("<font color=#FF0000>300元</font>打款说明"));
                        EditText et = view.findViewById(R.id.withdrawTip300Phone);
                        et.requestFocus();
                        view.findViewById(R.id.withdrawTip300Btn).setOnClickListener(v -> {
                          String phone = et.getText().toString();
                          // On an invalid number the overlay stays up and focus returns to the
                          // field, so the user can retry without starting a withdraw.
                          if (isPhoneNum(phone)) {
                              content.removeView(view);
                              savePhoneNum(phone);
                              withdraw(id, withdrawCallback);
                          } else {
                              SafeToast.show(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                              et.requestFocus();
                          }
                        });
                        content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    });
                } else {
                    withdraw(id, withdrawCallback);
                }
            } else {
                withdraw(id, withdrawCallback);
            }
        } else {
            withdraw(id, withdrawCallback);
        }
    }

    private boolean isPhoneNum(String num){
        if (TextUtils.isEmpty(num)){
            return false;
        }
        // matches() needs the whole string to fit: a 1, then a digit from 3 to 9, then nine more
        // digits, 11 digits in total; a 10-digit number or one starting "12" fails.
        String regex = "1[3-9]\\d{9}";
        return num.matches(regex);
    }

    /**
     * Keys for flags and counters stored through DataCenter by report300 and getGuideBubblesText.
     */
    private final String KEY_FIRST_300 = "first_300";
    private final String KEY_BALANCE_LOGIN_1 = "balance_login_1";
    private final String KEY_BALANCE_LOGIN_2 = "balance_login_2";
    private final String KEY_BALANCE_LOGIN_3 = "balance_login_2";
    private String KEY_USER_LEVEL = "USER_LEVEL";
    private String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";
}
