/*
 * Runs a reward-withdrawal flow: it loads a withdrawal configuration, checks a chosen item
 * locally, posts the withdrawal and hands one WithdrawResult back to the caller. getGameConfig
 * either answers from the cached config or stores the callback and calls checkConfigUpdate, whose
 * outcome arrives in onUpdateConfigSuccess or onUpdateConfigFailOver. withdraw runs its checks in
 * order, then posts the request. Each outcome passes through sendWithdrawResult, which may first
 * re-fetch the config (up to three attempts) before onWithdrawComplete clears the in-progress lock
 * and calls the caller back. The in-progress flag, its start time, the pending callbacks and the
 * selected item are shared across these steps.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import cn.tongdun.android.shell.FMAgent;

import com.google.gson.Gson;
import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawNewConfigCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawBeanV3;
import com.valrera.android.xsbusi.module.WithdrawConfigV6;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.HashMap;
import java.util.Map;

public class WithdrawServiceV6 extends BaseService<WithdrawConfigV6> {
    /**
     * Codes carried in WithdrawResult so the caller can tell the outcomes apart; 0 means success.
     */
    public static final int CODE_WXBIND_ERROR = 1007;
    private static final int CODE_BLACKBOX_ERROR = 1001;
    private static final int CODE_ITEM_ERROR = 1002;
    private static final int CODE_ITEM_HASDRAW_ERROR = 1003;
    private static final int CODE_ITEM_CONDITION_ERROR = 1004;
    private static final int CODE_ITEM_NOTENOUGH_ERROR = 1005;
    private static final int CODE_WITHDRAW_ERROR = 1006;
    private static final int CODE_WITHDRAW_SUCCESS = 0;
    private static final int CODE_WITHDRAW_TIMEOUT_ERROR = 1008;
    /**
     * DataCenter key holding a comma-terminated list of the balances that have already triggered a
     * tip, for example "0.3,0.5,".
     */
    private static final String KEY_WITHDRAW_TIP_BALANCE = "withdraw_tip_balance";
    /**
     * Server respCode values that onPostRequestServerError handles separately from other server
     * errors.
     */
    private static final String RESPCODE_HASDRAW = "100008";
    private static final String RESPCODE_WAIT_WITHDRAW = "100025";
    private final String KEY_FIRST_OPEN = "first_open";
    /**
     * Set while a config fetch started by getGameConfig is in flight, so repeated calls don't
     * start a second fetch; both update callbacks clear it.
     */
    private volatile boolean getConfigDoing;
    /**
     * Only one pending config callback is held: a second getGameConfig call during a fetch
     * replaces the first, and only the latest one is answered.
     */
    private WithdrawNewConfigCallback withdrawConfigCallback;
    /**
     * Together with withdrawTTL this forms a 90-second lock; it is cleared only in
     * onWithdrawComplete.
     */
    private volatile boolean withdrawDoing;
    //withdraw callback
    private WithdrawCallback withdrawCallback;
    /**
     * Item picked by withdraw; the request handlers read its balance and spTotalGates before
     * onWithdrawComplete sets it back to null.
     */
    private WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs withdrawItem;
    /**
     * elapsedRealtime when the current withdrawal started, or 0 once it has finished.
     */
    private volatile long withdrawTTL;
    /**
     * Static, so it is shared by every instance. It starts true, which makes the first
     * getGameConfig fetch; it is set false after a successful update.
     */
    public static volatile boolean isExpired = true;
    public boolean isExpired(){
        return isExpired;
    }
    /**
     * 10 * 60 * 1000 = 600000 ms, the minimum gap between two FMAgent.init calls.
     */
    private static final int FMAGENT_INIT_EXPERID = 10 * 60 * 1000;
    private long lastFMAgentInit = 0;
    /**
     * A Handler built without arguments posts to the Looper of the thread that creates this
     * service.
     */
    private Handler mHandler = new Handler();
    @Override
    protected void onUpdateConfigSuccess() {
        // Marks the cache fresh before answering, so getGameConfig calls made from the callback
        // take the cached branch.
        super.onUpdateConfigSuccess();
        isExpired = false;
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            // The config goes through handleWithdrawConfig4OPPO first; the callback is dropped
            // afterwards so it fires only once.
            withdrawConfigCallback.onWithdrawConfigGet(handleWithdrawConfig4OPPO(config.data));
            withdrawConfigCallback = null;
        }
    }

    @Override
    protected void onUpdateConfigFailOver() {
        // A failed update still answers the waiting caller, with null, so it never waits without a
        // reply.
        super.onUpdateConfigFailOver();
        getConfigDoing = false;
        if (withdrawConfigCallback != null) {
            withdrawConfigCallback.onWithdrawConfigGet(null);
            withdrawConfigCallback = null;
        }
    }


    @Override
    protected Map<String, Object> getRequestParams() {
        // Used both by the base update and by refreshWithdrawConfig; the current amount comes from
        // GameDataService as a string.
        Map<String, Object> params = new HashMap<>();
        GameDataService geService = ServiceManager.getService(GameDataService.class);
        params.put("amount", geService.getAmountString());
        params.put("explainType",1);
        return params;
    }

    public void getGameConfig(WithdrawNewConfigCallback callback) {
        // lastFMAgentInit starts at 0, so the first call always initialises FMAgent; after that it
        // runs again only when more than 10 minutes have passed.
        if (System.currentTimeMillis() - lastFMAgentInit > FMAGENT_INIT_EXPERID){
            FMAgent.init(XSBusi.context, FMAgent.ENV_PRODUCTION);
            lastFMAgentInit = System.currentTimeMillis();
        }
        // When expired, the callback is stored and answered later by one of the update callbacks;
        // otherwise it is answered at once from the cached config.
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

    /**
     * 合作渠道且无TKIO属性时，改写各提现项的提示文案
     * @param data
     */
    private WithdrawConfigV6Bean handleWithdrawConfig4OPPO(WithdrawConfigV6Bean data){
        // Items are changed in place and the same object is returned. The match on balance is an
        // exact string comparison, so an item whose balance is "25" gets the three-line tip, while
        // "25.0" would stay unchanged.
        if (XSBusiSdk.isCoopChannel()
                && !TrackingIOHelper.hasTKIOAttr()
                && data != null
                && data.xiGuaExplainV3 != null
                && data.xiGuaExplainV3.withdrawConfigs != null){
            for (WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs withdrawConfig : data.xiGuaExplainV3.withdrawConfigs) {
                if (withdrawConfig.balance.equals("0.3")){
                    // 3毛
                    withdrawConfig.tipBar1 = "消耗1个郁金香";
                }else if (withdrawConfig.balance.equals("0.5")){
                    // 5毛
                    withdrawConfig.tipBar1 = "消耗3个郁金香";
                }else if (withdrawConfig.balance.equals("25")){
                    // 25元
                    withdrawConfig.tipBar1 = "消耗15个郁金香\n" +
                            "累计登录3天，并且每天合成5个郁金香\n" +
                            "用户等级达到30级即可提现";
                }else if (withdrawConfig.balance.equals("100")){
                    // 100元
                    withdrawConfig.tipBar1 = "消耗40个郁金香\n" +
                            "累计登录7天，并且每天合成5个郁金香\n" +
                            "用户等级达到31级即可提现";
                }else if (withdrawConfig.balance.equals("300")){
                    // 300元
                    withdrawConfig.tipBar1 = "消耗80个郁金香\n" +
                            "累计登录10天，并且每天合成5个郁金香\n" +
                            "用户等级达到32级即可提现";
                }else if (withdrawConfig.balance.equals("500")){
                    // 500元
                    withdrawConfig.tipBar1 = "消耗120个郁金香\n" +
                            "累计登录15天，并且每天合成5个郁金香\n" +
                            "用户等级达到33级即可提现";
                }
            }
        }
        return data;
    }

    public void withdraw(int id, WithdrawCallback callback) {
        // Example: a withdrawal started at elapsedRealtime 100000 blocks new calls with a toast
        // until 190000. After that, the stale lock is logged below and taken over.
        if (withdrawDoing&&(SystemClock.elapsedRealtime()-withdrawTTL<90*1000)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SafeToast.show(XSBusi.context, "提现正在进行中，请耐心等待", Toast.LENGTH_SHORT);
                }
            });
            return;
        }
        if (withdrawDoing){
            XSSDKDebug.onError("ERROR_WITHDRAW_1008");
        }
        // The lock is taken before any check because every early return below goes through
        // sendWithdrawResult, which ends in onWithdrawComplete and releases it.
        withdrawDoing = true;
        withdrawTTL = SystemClock.elapsedRealtime();
        withdrawCallback = callback;

        // The register check fails with a non-refreshing result, so the lock is released
        // immediately.
        if (!UnityNative.hasRegister()){
            sendWithdrawResult(new WithdrawResult(CODE_WXBIND_ERROR, "请先绑定微信", false));
            return;
        }

        //校验blackbox
        String blackBox = FMAgent.onEvent(XSBusi.context);
        if (TextUtils.isEmpty(blackBox)) {
            sendWithdrawResult(new WithdrawResult(CODE_BLACKBOX_ERROR,
                    "正在检测支付环境，请稍后重试。", false));
            XSSDKDebug.onError("ERROR_WITHDRAW_1001");
            return;
        }
        withdrawItem = null;
        // Looked up in the cached config, so the config must have been loaded before withdraw is
        // called.
        withdrawItem = getWithdrawItemById(id);
        if (withdrawItem == null) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_ERROR, "提现额度未开启", true));
            XSSDKDebug.onError("ERROR_WITHDRAW_1002");
            return;
        }
        //校验提现项是否为时间限制已完成
        if (hasTimeLimit(withdrawItem) && withdrawItem.residue == 0) {
            if (withdrawItem.daysUp==1){
                sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "今日次数用完，明日再来领取吧！", true));
            }else{
                sendWithdrawResult(new WithdrawResult(CODE_ITEM_HASDRAW_ERROR, "您已领取该福利", true));
            }
            return;
        }
        //检测额度是否足够
        GameDataService geService = ServiceManager.getService(GameDataService.class);
        // Example: an item balance of "0.5" against a current amount of 0.3 fails here without a
        // refresh.
        if (Utils.getFloatValue(withdrawItem.balance) > geService.getAmount()) {
            sendWithdrawResult(new WithdrawResult(CODE_ITEM_NOTENOUGH_ERROR, "余额不足，无法提现", false));
            return;
        }

        try {
            Map<String, Object> params = new HashMap<>();
            params.put("blackBox", blackBox);
            params.put("n", id);
            params.put("amount", geService.getAmountString());
            params.put("dfdrRewardType", 2);
            params.put("types", 32);

            // On success, spTotalGates is subtracted from the 2048 count and an analytics event is
            // logged. The result asks for a refresh, so the config is re-fetched before the caller
            // hears back.
            postRequest("withdraw", params,new RequestHandler<WithdrawBeanV3>(){
                @Override
                public void onPostRequestSuccess(String requestAction, WithdrawBeanV3 response, String originDataStr) {
                    //提现成功减提现项所需次数
                    RedPacketServiceV3 sRedService = ServiceManager.getService(RedPacketServiceV3.class);
                    sRedService.sub2048Count(withdrawItem.spTotalGates);
                    Map<String, Object> map = new HashMap<>();
                    map.put("withdraw_amount", withdrawItem.balance);
                    map.put("count_2048", XSBusiSdk.get2048Count());
                    map.put("red_count", XSBusiSdk.getSUCCCount());
                    XSSdk.onEvent("withdraw_2048", new Gson().toJson(map));
                    sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_SUCCESS, "" + response.msg, true));
                }

                @Override
                public void onPostRequestFail(String requestAction, int errorCode, String respMsg) {
                    // Network-level failures don't refresh the config, unlike server-reported
                    // errors.
                    onWithdrawReuqestError(""+respMsg,false);
                }

                @Override
                public void onPostRequestServerError(String requestAction, String respCode, String respMsg) {
                    // All three branches refresh the config. The waiting code 100025 also
                    // subtracts spTotalGates from the count, as a success does.
                    if (RESPCODE_HASDRAW.equals(respCode)){
                        onWithdrawReuqestError(""+respMsg,true);
                    }else if (RESPCODE_WAIT_WITHDRAW.equals(respCode)){
                        //等待中
                        //减去扣除的
                        RedPacketServiceV3 sRedService = ServiceManager.getService(RedPacketServiceV3.class);
                        sRedService.sub2048Count(withdrawItem.spTotalGates);
                        onWithdrawReuqestError(""+respMsg,true);
                    } else {
                        //服务器端的错误
                        onWithdrawReuqestError(""+respMsg,true);
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while the parameters are built or the request is posted;
            // the result is returned without a refresh.
            onWithdrawReuqestError("提现异常", false);
        }
    }

    public void onWithdrawReuqestError(String errMsg, boolean refresh){
        sendWithdrawResult(new WithdrawResult(CODE_WITHDRAW_ERROR, errMsg, refresh));
    }


    /**
     * A refresh delays the callback until the config re-fetch finishes or gives up; otherwise the
     * result is delivered at once.
     */
    private void sendWithdrawResult(WithdrawResult withdrawResult) {
        if (withdrawResult.refresh) {
            refreshWithdrawConfig(withdrawResult, 3);
        } else {
            onWithdrawComplete(withdrawResult);
        }
    }

    private void refreshWithdrawConfig(WithdrawResult withdrawResult, int retryCount) {
        // Example with retryCount 3: the first failure waits 2 s and retries with 2, the next with
        // 1; a third failure gives 1 - 1 = 0, so it stops. The original result is delivered
        // whether or not the refresh succeeded.
        postRequest(getRequestAction(), getRequestParams(), new RequestHandler<WithdrawConfigV6>() {
            @Override
            public void onPostRequestSuccess(String requestAction, WithdrawConfigV6 response, String originDataStr) {
                // The fetched response replaces the cached config, then restoreConfig from the
                // base class runs, before the result is delivered.
                config = response;
                WithdrawServiceV6.this.restoreConfig();
                onWithdrawComplete(withdrawResult);
            }

            @Override
            public void onPostRequestFail(String requestAction, int errorCode, String respMsg) {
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
            public void onPostRequestServerError(String requestAction, String respCode, String respMsg) {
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

    private void onWithdrawComplete(WithdrawResult withdrawResult) {
        // Releases the lock, delivers the result at most once, then drops the callback and the
        // selected item.
        withdrawDoing = false;
        withdrawTTL = 0;
        if (withdrawCallback != null) {
            withdrawCallback.onWithdrawResult(withdrawResult);
        }
        withdrawCallback = null;
        withdrawItem = null;
    }

    private WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs getWithdrawItemById(int id) {
        // Linear scan that returns the first item with the given id, or null when none matches.
        for (WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs item : config.data.xiGuaExplainV3.withdrawConfigs) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    private boolean hasTimeLimit(WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs item) {
        return item.type==1;
    }

    public boolean hasWithdraw(){
        if (config==null
                ||config.data==null
                ||config.data.xiGuaExplainV3==null
                ||config.data.xiGuaExplainV3.withdrawConfigs==null
                ||config.data.xiGuaExplainV3.withdrawConfigs.size()<=0)
            return false;

        // A user amount of 0.3 or less counts as nothing to withdraw. Otherwise true if any item
        // has uses left and the success count reaches its spTotalGates, for example residue 1,
        // spTotalGates 5 and a count of 6.
        if (Double.parseDouble(XSBusiSdk.getUserAmount())<=0.3)
            return false;
        for (int i = 0;i<config.data.xiGuaExplainV3.withdrawConfigs.size();i++){
            WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs item = config.data.xiGuaExplainV3.withdrawConfigs.get(i);
            if (item.residue>0&&XSBusiSdk.getSUCCCount()>=item.spTotalGates)
                return true;
        }
        return false;
    }

    public void checkPassWithdrawTip(){
        if (config==null
                ||config.data==null
                ||config.data.xiGuaExplainV3 ==null
                ||config.data.xiGuaExplainV3.withdrawConfigs ==null)
            return;
        double curBalance = Utils.getDoubleValue(XSBusiSdk.getUserAmount());
        for (int i = 0;i< config.data.xiGuaExplainV3.withdrawConfigs.size();i++){
            WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs item = config.data.xiGuaExplainV3.withdrawConfigs.get(i);
            // Each balance triggers the "withdraw_tip" bridge callback only once. It is appended
            // to the stored list with a trailing comma, and the contains check on the next pass
            // then skips it.
            if (curBalance>=Utils.getDoubleValue(item.balance) && XSBusiSdk.getSUCCCount()>=item.spTotalGates
                    && !DataCenter.getString(KEY_WITHDRAW_TIP_BALANCE,"").contains(item.balance+",")){
                DataCenter.putString(KEY_WITHDRAW_TIP_BALANCE,DataCenter.getString(KEY_WITHDRAW_TIP_BALANCE,"")+item.balance+",");
                BridgeHelper.getBridge().XSSdkCallback("withdraw_tip","{}");
            }
        }
    }

    @Override
    protected String getRequestAction() {
        // Request action used by the base config update and by refreshWithdrawConfig.
        return "xigua/rewardExplain/v3";
    }
}
