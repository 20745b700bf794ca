/*
 * Issues and claims cash red-packet rewards for the game through server requests, and reports
 * every outcome back over the bridge's XSSdkCallback or through a caller-supplied callback.
 * getWinRewardConfig asks the server for a reward, builds a RedPacketRewardConfig and stores it in
 * rewardConfigMap under its configId. getRedPacketReward later looks that configId up, optionally
 * plays a video ad, then posts the claim. The claim must come after a successful config, because
 * an unknown configId is rejected. Progress counters live in DataCenter, some of them reset each
 * day. The in-memory fields pendingConfigGate and claimingConfigIds keep a gate from being
 * requested twice and a reward from being claimed twice.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.view.ForecastToast;
import com.valrera.android.sdk.view.RewardToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.RedPacketConfigCallback;
import com.valrera.android.xsbusi.bridge.android.RewardCallback;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardResult;
import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.GiftCodeBean;
import com.valrera.android.xsbusi.module.GiftCodeResult;
import com.valrera.android.xsbusi.module.RedPacketConfigResult;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketGetResult;
import com.valrera.android.xsbusi.module.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.RedPacketValue;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The loaded server config is held in the inherited config field, and its data supplies fullvideo
 * and playTime below. The class overrides the base hooks for expiry, the request action and the
 * blocked flag, and adds all reward logic on top of them.
 */
public class RedPacketServiceV3 extends BaseService<RedPacketConfigV2> {

    /**
     * Starts true, so the config counts as stale until the first successful load. Only
     * onUpdateConfigSuccess changes it, and nothing here sets it back to true afterwards.
     */
    private boolean expired = true;

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected String getRequestAction() {
        return "base/tv/config/v4";
    }

    @Override
    protected void onUpdateConfigSuccess() {
        // The base handling runs before the flag is cleared.
        super.onUpdateConfigSuccess();
        expired = false;
    }

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    public String getConfig(){
        // Serializes the whole loaded config with fastjson for the caller.
        return JSON.toJSONString(config);
    }

    public void reportLevel(int level){
        // Called by onRedPacketRewardSuccess with the lifetime success count, so DeepService sees
        // the count after each successful claim.
        ServiceManager.getService(DeepService.class).onKeyLevel(level);
    }

    public void setSUCCCount(int count){
        // Overwrites the lifetime gate count. getWinRewardConfig writes the accepted gate number
        // here, so the next gate request uses this value plus one.
        DataCenter.putInt(KEY_SUC_COUNT, count);
    }

    public int getSUCCCOUNT(){
        return DataCenter.getInt(KEY_SUC_COUNT,0);
    }

    /**
     * Reward configs issued by getWinRewardConfig, keyed by configId and kept only in memory. An
     * entry is removed only when a claim returns both amount and balance, so a failed claim can be
     * retried with the same configId.
     */
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();
    /**
     * ConfigIds with a claim in flight. An id is added before the ad or request starts, and
     * removed on every request outcome and on ad error or ad cooldown.
     */
    private Set<String> claimingConfigIds = new HashSet<>();
    /**
     * Gate number of the gate config request now pending, or -1 when none is pending. While it
     * equals count + 1, a repeat request for that gate returns at once and gets no callback.
     */
    private int pendingConfigGate = -1;

    /**
     * Day key for the daily counters. Two times on the same day format to the same string, which
     * is how a day change is detected.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    /**
     * Both the daily success count and anti mode are checked against the single date stored under
     * KEY_DAILY_DATE, so writing either one refreshes the date for both.
     */
    private static final String KEY_DAILY_SUC_COUNT = "SUC_DAILY_COUNT";
    private static final String KEY_DAILY_DATE = "SUC_DAILY_DATE";
    private static final String KEY_SUC_COUNT = "DT_SUC_COUNT";
    private static final String KEY_DAILY_TASK = "DAILY_TASK_INDEX";
    private static final String KEY_300_REPORT = "REPORT_300";
    private static final String KEY_REWARD_TIP = "REWARD_TIP_POP";
    private static final String KEY_ANTI_MODE = "anti_mode";
    /**
     * Public instance keys, written on each successful config from the server's level and
     * next-level count.
     */
    public String KEY_USER_LEVEL = "USER_LEVEL";
    public String KEY_NEXT_LEVEL_COUNT = "NEXT_LEVEL_TITLE_COUNT";

    /**
     * Stores "firstRule_index_times", written by saveLastForce and split on "_" by
     * hasExtraRewardv2 logic in hasExtraReward.
     */
    private static final String LAST_FORCE_INFO = "LAST_FORCE_INFO";


    private void sendWinRedPacketConfigCallback(RedPacketConfigResult result){
        // Clears the pending gate before reporting, so after any result a new request for the same
        // gate is accepted.
        pendingConfigGate = -1;
        BridgeHelper.getBridge().XSSdkCallback("redpacket_config", JSON.toJSONString(result));
    }

    private void reportCount(){
        // Fired once after each successful config.
        XSSdk.onEvent("answerPosition");
    }


    /**
     * Source 1 and source 7 are gate sources: the request carries the next gate number, which is
     * the stored count plus one. Any other source sends redPackType to the show endpoint. A
     * success stores the new config and reports code 0 on "redpacket_config". Every failure
     * reports -1, or the server's message on a server error.
     */
    public void getWinRewardConfig(int source){
        // Without a loaded config the call fails at once with -1, and no request is sent.
        if(!isConfigReady()){
            sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1,"红包配置读取失败",null));
            return;
        }
        Map<String,Object> map = new HashMap<>();
        int  times = getSUCCCOUNT();

        String url = null;
        if (source == 1 || source == 7) {
            //去重
            if(times + 1 == pendingConfigGate){
                return;
            }
            times = getSUCCCOUNT() + 1;
            // The event is sent before the stored count changes, so its redCount is still the old
            // value.
            onRedPacketEvent("RP_CONFIG", source);
            pendingConfigGate = times;
            // Source 7 is allowed only for the first gate. A count of 0 gives times 1 and passes;
            // a count of 1 gives times 2 and is refused with -1. The send also clears
            // pendingConfigGate.
            if(times > 1 && source == 7) {
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, "您已领取过新人奖励",null));
                return;
            }
            map.put("gateNumber", times);
            map.put("questionId", times);
            url = "xigua/gate/reportV1";
        } else {
            map.put("redPackType", source);
            url = "xigua/redpack/info/show/v1";
        }

        // Captured for the async callback. For non-gate sources this is the current count, not
        // count + 1, and it is not written back, so a gate answered meanwhile keeps its count.
        int finalTimes = times;
        postRequest(url, map, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestSuccess(String action, RedPacketValue result, String msg) {
                // Null data counts as a failure. Since the count is written only here, a failed
                // request leaves the same gate number to retry.
                if(result.data != null) {
                    if (source == 1 || source == 7) {
                        // Only gate sources advance the lifetime count. For example, a count of 4
                        // with gate 5 accepted stores 5.
                        setSUCCCount(finalTimes);
                    }
                    // The daily count and the score grow for every source, gate or not.
                    addDailySUCCount();
                    XSBusiSdk.onScore(1);
                    RedPacketRewardConfig rewardConfig = new RedPacketRewardConfig();
                    rewardConfig.realSource = source;
                    rewardConfig.source = 1001;

                    // When the luck draw service reports a warning, the shown value is 0.01
                    // whatever the server amount is.
                    if(ServiceManager.getService(LuckDrawServiceV3.class).isWarning()) {
                        rewardConfig.value = 0.01f;
                    } else {
                        rewardConfig.value = Utils.getFloatValue(result.data.amount);
                    }
                    rewardConfig.type = 3;
                    // antiTag 1 sets antiMode on this config. The tag is also stored for the day
                    // through setAntiMode, which runs after addDailySUCCount, so the day's count
                    // has already been rolled over before the shared date is rewritten.
                    rewardConfig.antiMode = result.data.antiTag == 1;
                    setAntiMode(result.data.antiTag);

                    if (source == 1 || source == 7) {
                        // With the switch on, the server's videoMultipleTag decides. Otherwise the
                        // local hasExtraReward rule decides, and when it returns true it also
                        // records the rule position in LAST_FORCE_INFO.
                        if (ServiceManager.getService(InitConfigService.class).isQtsOpen()) {
                            rewardConfig.hasExtraRewardv2 = result.data.videoMultipleTag == 1;
                        } else {
                            rewardConfig.hasExtraRewardv2 = hasExtraReward(finalTimes);
                        }
                        if (rewardConfig.hasExtraRewardv2) {
                            rewardConfig.isFullVideo = isFullVideoMode(finalTimes);
                        }
                        rewardConfig.times = finalTimes;
                        rewardConfig.index = finalTimes;
                    } else {
                        // Non-gate rewards always offer the extra video, and their times and index
                        // stay at the class defaults.
                        rewardConfig.hasExtraRewardv2 = true;
                        rewardConfig.isFullVideo = false;
                    }

                    // The extra-reward counter is increased before getUWAmount and hasWithdrawPop
                    // read it, so both see the new count. isFullVideo is computed again here,
                    // replacing the false set for non-gate sources. For example, a non-gate reward
                    // with a count of 3 and fullvideo 5 becomes full video.
                    if(rewardConfig.hasExtraRewardv2){
                        setExtraRewardCount();
                        rewardConfig.isFullVideo = isFullVideoMode(finalTimes);
                        rewardConfig.uwAmount = getUWAmount();
                        if(TextUtils.isEmpty(rewardConfig.uwAmount)) {
                            // The withdraw pop is checked only when no amount threshold matched.
                            rewardConfig.hasWithdrawPop = hasWithdrawPop();
                        }
                    }

                    // These two overrides run after the counter increase, so EXTRA_REWARD_COUNT
                    // still grows even when the extra video ends up turned off.
                    if(XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) {
                        rewardConfig.hasExtraRewardv2 = false;
                    }

                    //无明显渠道号时不播放
                    if ("EE_DEFAUL".equals(ChannelTools.getChannel())) {
                        rewardConfig.hasExtraRewardv2 = false;
                    }

                    // This sets isMoveDown only to true; at a balance of 300 or more it keeps its
                    // default.
                    if(ServiceManager.getService(GameDataService.class).getAmount() < 300) {
                        rewardConfig.isMoveDown = true;
                    }

                    rewardConfig.showRedUI = false;

                    rewardConfig.nextLevelTitleCount = result.data.nextLevelTitleCount;
                    // The next-level count is stored on every success. The user level is written
                    // only when it differs from the stored one.
                    DataCenter.putInt(KEY_NEXT_LEVEL_COUNT, result.data.nextLevelTitleCount);

                    rewardConfig.level = result.data.level;
                    if(DataCenter.getInt(KEY_USER_LEVEL,0) != result.data.level){
                        DataCenter.putInt(KEY_USER_LEVEL, result.data.level);
                    }

                    rewardConfig.huanChongStatus = result.data.huanChongStatus;

                    // The config must be in the map before the callback, so that a claim made
                    // straight from the callback can find it. configId itself is not assigned
                    // here.
                    rewardConfigMap.put(rewardConfig.configId, rewardConfig);
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(0, "", rewardConfig));

                    reportCount();
                    // After the callback, the CD red packet is added for the main activity when
                    // the init config enables it.
                    if(ServiceManager.getService(InitConfigService.class).cdOpen()){
                        XSBusi.addCDRedPacket(AdVideoHelper.mainActivity.get());
                    }
                } else {
                    sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1,"红包配置读取失败，请检查您的网络链接",null));
                }

            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                // A network failure and a null-data response send the same message, so the game
                // cannot tell them apart.
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1,"红包配置读取失败，请检查您的网络链接",null));
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String errorMsg) {
                // A server error passes the server's own message through to the game.
                sendWinRedPacketConfigCallback(new RedPacketConfigResult(-1, errorMsg,null));
            }
        });
    }


    /**
     * Counts configs issued with the extra video, not claims made. getUWAmount and hasWithdrawPop
     * key their thresholds on it.
     */
    private int getExtraRewardCount(){
        return DataCenter.getInt(KEY_EXTRA_REWARD_COUNT, 0);
    }

    public String KEY_EXTRA_REWARD_COUNT = "EXTRA_REWARD_COUNT";
    private void setExtraRewardCount(){
        DataCenter.putInt(KEY_EXTRA_REWARD_COUNT, getExtraRewardCount()+1);
    }

    /**
     * Maps the extra-reward count to one of four amount labels by position. With uwNum {3,8,15,30}
     * and a count of 8 it returns "500". It returns null when uwPop is off, when uwNum is null or
     * not exactly four long, or when no entry matches the count.
     */
    private String getUWAmount(){
        if(!ServiceManager.getService(InitConfigService.class).uwPop()){
            return null;
        }
        int[] nums = ServiceManager.getService(InitConfigService.class).uwNum();
        String[] amounts = new String[]{"300","500","1000","2000"};
        if(nums == null || nums.length != 4){
            return null;
        }
        for(int i=0;i<nums.length;i++){
            if(nums[i] == getExtraRewardCount()){
                return amounts[i];
            }
        }
        return null;
    }

    /**
     * Each AdRule gives a gate range in times[0..1], with -1 meaning open, and a rate array of
     * gaps. Rules are tried in order, and a rule that matches the range but does not fire lets the
     * loop try the next rule. For example, rule {10,-1} with rate {3,5} and no record fires at
     * gate 12 (10+3-1) and saves "10_0_12". The next fire is at 12+5=17, saving index 1. After
     * that, index 2 wraps to 0 and needs 20.
     */
    private boolean hasExtraReward(int times) {
        List<AdRule> forceCfgs = ServiceManager.getService(InitConfigService.class).getForceCfgs();
        if(forceCfgs != null && !forceCfgs.isEmpty()){
            for(AdRule adRule : forceCfgs){
                if(adRule.times[0] == -1 || times >= adRule.times[0]){
                    if(adRule.times[1] == -1 || times <= adRule.times[1]) {
                        boolean isSameRule = false;
                        // A rule is identified only by its first bound, so two rules with the same
                        // start share one record.
                        String lastConfig = getLastForce();
                        int lastForceRule = -1;
                        int index = -1;
                        int rateBase = 0;
                        if (!TextUtils.isEmpty(lastConfig)) {
                            String[] splits = lastConfig.split("_");
                            lastForceRule = Utils.getIntValue(splits[0]);
                            index = Utils.getIntValue(splits[1]);
                            rateBase = Utils.getIntValue(splits[2]);
                        }
                        // With no record, lastForceRule stays -1. A rule starting at -1 is then
                        // treated as the same rule with index -1 and base 0, so it fires once
                        // times reaches rate[0].
                        if(lastForceRule == adRule.times[0]){
                           isSameRule = true;
                        }
                        if(isSameRule){
                            // The advanced index is saved only when the rule fires. Calls that
                            // fail keep reading the old index and test against the same gap.
                            index ++;
                            if(index > adRule.rate.length - 1){
                                index = 0;
                            }
                            if(times >= rateBase + adRule.rate[index]) {
                                saveLastForce(adRule.times[0],index, times);
                                return true;
                            }
                        }else if(times >= adRule.times[0] + adRule.rate[0] - 1){
                            saveLastForce(adRule.times[0],0,times);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private void saveLastForce(int firstRule, int index, int times){
        // Records the rule start, the rate index used and the gate that fired; hasExtraReward
        // splits this string on "_".
        DataCenter.putString(LAST_FORCE_INFO, firstRule +"_"+ index +"_"+times);
    }

    private String getLastForce(){
        return DataCenter.getString(LAST_FORCE_INFO, null);
    }

    private boolean isFullVideoMode(int times) {
        // No full video while the config is not loaded.
        if(!isConfigReady()){
            return false;
        }
        // Full video for every gate up to fullvideo inclusive. With fullvideo 3, gates 1 to 3 are
        // full video.
        return times <= (config.data.fullvideo);
    }

    /**
     * Posts the claim for a stored config. Gate sources send the gate and question numbers, and
     * other sources send redPackType. rewardType is 1 for a video claim and 0 otherwise. Only
     * source 1001 is accepted, which is the value both getWinRewardConfig overloads set.
     */
    private void getRedPacketReward(RedPacketRewardConfig rewardConfig, boolean isVideo){
        Map<String, Object> postParams = new HashMap<>();
        if(rewardConfig.source == 1001) {
            String action = null;
            if (rewardConfig.realSource == 1 || rewardConfig.realSource == 7) {
                postParams.put("gateNumber", rewardConfig.times);
                postParams.put("questionId", rewardConfig.index);
                action = "xigua/gate/rewardV1";
            } else {
                postParams.put("redPackType", rewardConfig.realSource);
                action = "xigua/redpack/info/draw";
            }

            // The fallback is armed before the request. Any later reward callback cancels it
            // through sendRedPacketRewardCallback, and if none arrives within 5 seconds it reports
            // -4.
            mHandler.postDelayed(redPacketDoudiTask, 5000);
            postParams.put("rewardType", isVideo ? 1 : 0);
            postRequest(action, postParams, new RequestHandler<RedPacketGetResult>() {

                @Override
                public void onPostRequestSuccess(String action, RedPacketGetResult result, String msg) {
                    // The in-flight marker is released first, so every success path, including the
                    // empty-amount one, allows a retry.
                    claimingConfigIds.remove(rewardConfig.configId);
                    // After a video claim on a gate due for an insertion ad, only the adMeet flag
                    // is set and no ad plays. The next non-video claim on a due gate, or any claim
                    // while the flag is set, clears the flag and shows the insertion ad.
                    if(XSBusiSdk.isAnswerInsertion() && rewardConfig.source == 1001){
                        if(isVideo && hasInsertionAd(rewardConfig.times)){
                            UnityNative.setAdMeet(true);
                        }else if(hasInsertionAd(rewardConfig.times) || UnityNative.getAdMeet()){
                            UnityNative.setAdMeet(false);
                            showInsertionAd(rewardConfig.times);
                        }
                    }
                    // An empty amount or balance is handled as a failure and leaves the config in
                    // the map, so the same configId can be claimed again.
                    if(TextUtils.isEmpty(result.data.amount) || TextUtils.isEmpty(result.data.balance)){
                        UnityNative.OnEvent("REDPACKET_SERVER_ERROR_" + rewardConfig.source );
                        sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "网络请求失败，请检查您的网络链接", rewardConfig.configId, 1, 0, rewardConfig.realSource));
                        return;
                    }
                    // Removal happens only on a real success, so a claimed configId cannot be
                    // claimed a second time.
                    rewardConfigMap.remove(rewardConfig.configId);
                    if(rewardConfig.realSource == 1 || rewardConfig.realSource == 7) {
                        postParams.put("amount", result.data.amount);
                        // The withdraw config is fetched when the balance is at least 300 and the
                        // day's success count equals the second withdraw limit exactly.
                        if(Double.parseDouble(XSBusiSdk.getUserAmount()) >= 300 && getDailySUCCount() == XSBusiSdk.getWithdrawSecondLimit()) {
                            ServiceManager.getService(WithdrawServiceV5.class).getWithdrawConfig();
                        }
                    }

                    // Every successful claim marks the withdraw data as stale.
                    WithdrawServiceV5.isExpired = true;

                    ServiceManager.getService(GameDataService.class).onReward(rewardConfig.source, result.data.amount, result.data.balance);
                    XSBusiSdk.refreshAccount();

                    // The server amount is parsed to a float and formatted for the result. The
                    // config's huanChongStatus is copied so the game sees it with the reward.
                    RedPacketRewardResult rewardResult = new RedPacketRewardResult(0, "", rewardConfig.configId, 1, Utils.formatFloatValue(Utils.getFloatValue(result.data.amount)), rewardConfig.realSource);
                    rewardResult.huanChongStatus = rewardConfig.huanChongStatus;
                    sendRedPacketRewardCallback(rewardResult);
                    onRedPacketRewardSuccess();

                    //余额达到290报备,传递领币数量
                    if(DataCenter.getInt("huanchong_290",0) == 0 && Utils.getFloatValue(result.data.balance) >= 290){
                        DataCenter.putInt("huanchong_290",1);
                        HashMap<String,Object> param = new HashMap<>();
                        param.put("red_count",getSUCCCOUNT());
                        param.put("last_amount",result.data.amount);
                        XSSdk.onEvent("huanchong_290",new Gson().toJson(param));
                    }

                    //余额达到299报备,传递领币数量
                    if(DataCenter.getInt("huanchong_299",0) == 0 && Utils.getFloatValue(result.data.balance) >= 299.8){
                        DataCenter.putInt("huanchong_299",1);
                        HashMap<String,Object> param = new HashMap<>();
                        param.put("red_count",getSUCCCOUNT());
                        param.put("last_amount",result.data.amount);
                        XSSdk.onEvent("huanchong_299",new Gson().toJson(param));
                    }

                    //提现传递到300成功领币时通知个数
                    ServiceManager.getService(WithdrawServiceV5.class).check300Withdraw();
                }

                @Override
                public void onPostRequestFail(String action, int code, String msg) {
                    claimingConfigIds.remove(rewardConfig.configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-1,"网络请求失败，请检查您的网络链接", rewardConfig.configId,1, 0,rewardConfig.realSource));
                }

                @Override
                public void onPostRequestServerError(String action, String errCode, String errorMsg) {
                    claimingConfigIds.remove(rewardConfig.configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-1,errorMsg, rewardConfig.configId,1, 0,rewardConfig.realSource));
                }
            });
        } else {
            // Any other source is rejected without a request and without arming the fallback
            // timer.
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1,"不支持的红包类型", rewardConfig.configId,1, 0,rewardConfig.realSource));
        }

    }

    private void onRedPacketRewardSuccess(){
        // Reads the count that getWinRewardConfig already advanced when the config was issued.
        int successCount = getSUCCCOUNT();
        reportLevel(successCount);
    }


    /**
     * Also clears pendingConfigGate, so a reward result frees a pending gate as well. The fallback
     * timer is removed before "redpacket_got" is sent.
     */
    private void sendRedPacketRewardCallback(RedPacketRewardResult result){
        pendingConfigGate = -1;
        mHandler.removeCallbacks(redPacketDoudiTask);
        BridgeHelper.getBridge().XSSdkCallback("redpacket_got", JSON.toJSONString(result));
    }

    private Runnable redPacketDoudiTask = new Runnable() {
        @Override
        public void run() {
            // The fallback result uses code -4 and a fresh random UUID as its configId, so it
            // carries no real configId and uses the five-argument constructor, which has no
            // realSource.
            sendRedPacketRewardCallback(new RedPacketRewardResult(-4,"红包正在路上", UUID.randomUUID().toString(),1, 0));
        };
    };

    /**
     * Android's no-argument Handler binds to the Looper of the thread that builds this service,
     * and the fallback task runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * The config is "amount_rank" segments separated by commas, with ascending amounts. The first
     * segment whose amount is at least times decides the result. In the first segment every
     * adRank-th gate is due; in later segments the count restarts after the previous segment's
     * amount. With "10_2,30_5", gate 6 is due (6%2), gate 20 is due ((20-10)%5), and gate 31 is
     * past every segment and is not due. A string with no comma is never due.
     */
    private boolean hasInsertionAd(int times) {
        String insertionConfig = ServiceManager.getService(InitConfigService.class).getInsertionConfig();
        if (insertionConfig.length() > 0 && insertionConfig.contains(",")) {
            String[] cfg = insertionConfig.split(",");
            for (int i=0; i<cfg.length; i++) {
                String item = cfg[i];
                String[] split = item.split("_");
                int amount = Integer.parseInt(split[0]);
                int adRank = Integer.parseInt(split[1]);
                if (times <= amount) {
                    if (i == 0) {
                        return times % adRank == 0;
                    } else {
                        String[] splitOld = cfg[i-1].split("_");
                        int oldAmount = Integer.parseInt(splitOld[0]);
                        return (times - oldAmount) % adRank == 0;
                    }
                }
            }
        }
        return false;
    }

    private void showInsertionAd(int times) {
        // The ad placement name ends with the gate number.
        XSAdSdk.showInterVideo("answer_insertion_1001_" + times);
    }

    public boolean isConfigReady() {
        // Both the config and its data must be present; the other methods here check this before
        // reading config.data.
        return config != null && config.data != null;
    }

    public int getDailySUCCount() {
        // The rollover check runs first, so a count from an earlier day reads as 0.
        checkDailyData();
        return DataCenter.getInt(KEY_DAILY_SUC_COUNT, 0);
    }

    public void addDailySUCCount(){
        // Reads through getDailySUCCount so that a day change clears the old count before the
        // increment, then stamps today's date.
        DataCenter.putInt(KEY_DAILY_SUC_COUNT, getDailySUCCount() + 1);
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * Clears the daily success count and the daily task index when the stored date is not today.
     * It does not write the date; only addDailySUCCount and setAntiMode do.
     */
    private synchronized void checkDailyData(){
        String targetDate = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String lastDate = DataCenter.getString(KEY_DAILY_DATE, null);
        if(!targetDate.equals(lastDate)){
            DataCenter.remove(KEY_DAILY_SUC_COUNT);
            DataCenter.remove(KEY_DAILY_TASK);
        }
    }

    public boolean getAntiMode(){
        // Anti mode reads as off on a new day until setAntiMode stores a new tag.
        checkDailyAntiMode();
        return DataCenter.getInt(KEY_ANTI_MODE, 0) == 1;
    }

    public void setAntiMode(int antiTag){
        DataCenter.putInt(KEY_ANTI_MODE, antiTag);
        // Writes the same shared date key that the daily success count uses.
        DataCenter.putString(KEY_DAILY_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    /**
     * Compares against the same date as checkDailyData, but clears only the anti mode value.
     */
    private synchronized void checkDailyAntiMode(){
        String targetDate = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String lastDate = DataCenter.getString(KEY_DAILY_DATE, null);
        if(!targetDate.equals(lastDate)){
            DataCenter.remove(KEY_ANTI_MODE);
        }
    }

    /**
     * Sends a game event with source, lifetime count and balance, all as strings. FLAG300 and the
     * video count are added once, the first time the balance is above 300, and never again after
     * that. Any exception is caught, so event reporting never breaks the caller.
     */
    public void onRedPacketEvent(String event,int source){
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("source", source + "");
            eventObj.put("redCount", getSUCCCOUNT() + "");
            eventObj.put("balance", ServiceManager.getService(GameDataService.class).getAmountString());
            if(ServiceManager.getService(GameDataService.class).getAmount() > 300 && !hasReport300()){
                eventObj.put("FLAG300","1");
                eventObj.put("VIDEO",AdVideoHelper.getInstance().getVideoCount()+"");
                setReport300();
            }
            UnityNative.OnEventString(event,eventObj.toString());
        } catch (Exception e) {
        }
    }

    private boolean hasReport300(){
        return DataCenter.getInt(KEY_300_REPORT,0) == 1;
    }

    public void setReport300(){
        DataCenter.putInt(KEY_300_REPORT,1);
    }

    private void showRewardTip(int redCountIndex) {
        // The tip is shown at most rewardTipCount times in total; the count of tips shown so far
        // is kept in DataCenter.
        final int rewardTipCount = ServiceManager.getService(InitConfigService.class).getRewardTipCount();
        if (hasRewardTip(rewardTipCount)) {
            final int times = getRewardTipNeedTimes(rewardTipCount);
            addRewardTipCount();
            RewardToast.showRewardToast(times);
        }
    }

    /**
     * Returns 20 minus 5 for each tip already shown, but at least 5, and 0 once no tips remain.
     * With rewardTipCount 6: 0 shown gives 20, 2 shown gives 10, and 4 shown gives 0, which is
     * raised to 5.
     */
    public int getRewardTipNeedTimes(int rewardTipCount){
        int tipPopCount = DataCenter.getInt(KEY_REWARD_TIP, 0);
            int times = 0;
            if (rewardTipCount > tipPopCount) {
                times = 20 - tipPopCount * 5;
                if (times <= 0) {
                    times = 5;
                }
                return times;
            }
            return 0;
    }

    private boolean hasRewardTip(int rewardTipCount){
        int tipPopCount = DataCenter.getInt(KEY_REWARD_TIP, 0);
        return rewardTipCount > tipPopCount;
    }

    private void addRewardTipCount(){
        int tipPopCount = DataCenter.getInt(KEY_REWARD_TIP, 0);
        DataCenter.putInt(KEY_REWARD_TIP, tipPopCount + 1);
    }


    /**
     * Never shown at a balance of 300 or more, or when hwPop is 0 or less; that check also keeps
     * the modulo below from dividing by zero. Otherwise it is true on every hwPop-th extra reward:
     * with hwPop 3, at counts 3, 6 and 9.
     */
    private boolean hasWithdrawPop(){
        if(Utils.getFloatValue(XSBusiSdk.getUserAmount()) >= 300){
            return false;
        }
        int withdrawCount = ServiceManager.getService(InitConfigService.class).hwPop();
        if(withdrawCount <= 0){
            return false;
        }
        return getExtraRewardCount()%withdrawCount == 0;
    }

    /**
     * Same flow as the bridge version, but results go to the given callback. pendingConfigGate is
     * cleared in each response handler and in the source 7 refusal, and no CD red packet is added.
     * The duplicate guard still returns without calling the callback.
     */
    public void getWinRewardConfig(int source,RedPacketConfigCallback callback){
        if(!isConfigReady()){
            callback.onRedPacketConfigGet(new RedPacketConfigResult(-1,"红包配置读取失败",null));
            return;
        }
        Map<String,Object> map = new HashMap<>();
        int  times = getSUCCCOUNT();

        String url = null;
        if (source == 1 || source == 7) {
            //去重
            if(times + 1 == pendingConfigGate){
                return;
            }
            times = getSUCCCOUNT() + 1;
            onRedPacketEvent("RP_CONFIG", source);
            pendingConfigGate = times;
            if(times > 1 && source == 7) {
                pendingConfigGate = -1;
                callback.onRedPacketConfigGet(new RedPacketConfigResult(-1, "您已领取过新人奖励", null));
                return;
            }
            map.put("gateNumber", times);
            map.put("questionId", times);
            url = "xigua/gate/reportV1";
        } else {
            map.put("redPackType", source);
            url = "xigua/redpack/info/show/v1";
        }

        // Captured for the response handler. A non-gate source captures the current count, which
        // is not written back.
        int finalTimes = times;
        postRequest(url, map, new RequestHandler<RedPacketValue>() {
            @Override
            public void onPostRequestSuccess(String action, RedPacketValue result, String msg) {
                // Cleared before anything else, so a response with null data also frees the gate.
                pendingConfigGate = -1;
                if(result.data != null) {
                    if (source == 1 || source == 7) {
                        setSUCCCount(finalTimes);
                    }
                    addDailySUCCount();
                    XSBusiSdk.onScore(1);
                    RedPacketRewardConfig rewardConfig = new RedPacketRewardConfig();
                    rewardConfig.realSource = source;
                    rewardConfig.source = 1001;

                    if(ServiceManager.getService(LuckDrawServiceV3.class).isWarning()) {
                        rewardConfig.value = 0.01f;
                    } else {
                        rewardConfig.value = Utils.getFloatValue(result.data.amount);
                    }
                    rewardConfig.type = 3;
                    rewardConfig.antiMode = result.data.antiTag == 1;
                    setAntiMode(result.data.antiTag);

                    if (source == 1 || source == 7) {
                        if (ServiceManager.getService(InitConfigService.class).isQtsOpen()) {
                            rewardConfig.hasExtraRewardv2 = result.data.videoMultipleTag == 1;
                        } else {
                            rewardConfig.hasExtraRewardv2 = hasExtraReward(finalTimes);
                        }
                        if (rewardConfig.hasExtraRewardv2) {
                            rewardConfig.isFullVideo = isFullVideoMode(finalTimes);
                        }
                        rewardConfig.times = finalTimes;
                        rewardConfig.index = finalTimes;
                    } else {
                        rewardConfig.hasExtraRewardv2 = true;
                        rewardConfig.isFullVideo = false;
                    }

                    if(rewardConfig.hasExtraRewardv2){
                        setExtraRewardCount();
                        rewardConfig.isFullVideo = isFullVideoMode(finalTimes);
                        rewardConfig.uwAmount = getUWAmount();
                        if(TextUtils.isEmpty(rewardConfig.uwAmount)) {
                            rewardConfig.hasWithdrawPop = hasWithdrawPop();
                        }
                    }

                    if(XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) {
                        rewardConfig.hasExtraRewardv2 = false;
                    }

                    //无明显渠道号时不播放
                    if ("EE_DEFAUL".equals(ChannelTools.getChannel())) {
                        rewardConfig.hasExtraRewardv2 = false;
                    }

                    if(ServiceManager.getService(GameDataService.class).getAmount() < 300) {
                        rewardConfig.isMoveDown = true;
                    }

                    rewardConfig.showRedUI = false;
                    rewardConfig.nextLevelTitleCount = result.data.nextLevelTitleCount;
                    DataCenter.putInt(KEY_NEXT_LEVEL_COUNT, result.data.nextLevelTitleCount);

                    rewardConfig.level = result.data.level;
                    if(DataCenter.getInt(KEY_USER_LEVEL,0) != result.data.level){
                        DataCenter.putInt(KEY_USER_LEVEL, result.data.level);
                    }
                    rewardConfig.huanChongStatus = result.data.huanChongStatus;
                    rewardConfigMap.put(rewardConfig.configId, rewardConfig);
                    callback.onRedPacketConfigGet(new RedPacketConfigResult(0, "", rewardConfig));

                    reportCount();
                } else {
                    callback.onRedPacketConfigGet(new RedPacketConfigResult(-1,"红包配置读取失败，请检查您的网络链接",null));
                }

            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                pendingConfigGate = -1;
                callback.onRedPacketConfigGet(new RedPacketConfigResult(-1,"红包配置读取失败，请检查您的网络链接",null));
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String errorMsg) {
                pendingConfigGate = -1;
                callback.onRedPacketConfigGet(new RedPacketConfigResult(-1, errorMsg,null));
            }
        });
    }

    /**
     * Checks run in this order: unknown configId (-1, realSource 0), claim already in flight (-1),
     * then a non-video claim on a huanChongStatus config (-1 with an empty message). Source 7 is
     * claimed directly as a non-video claim, even when isVideo is true. Other configs go through a
     * video ad when isVideo or hasExtraRewardv2 is set, and are claimed directly otherwise.
     */
    public void getRedPacketReward(String configId,boolean isVideo){
        RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
        if(rewardConfig == null){
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1,"未找到红包配置", configId,1, 0,0));
            return;
        }
        if(claimingConfigIds.contains(configId)){
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1,"红包正在领取中", configId, 1, 0,rewardConfig.realSource));
            return;
        }
        if(!isVideo && rewardConfig.huanChongStatus){
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1,"", configId, 1,0,rewardConfig.realSource));
            return;
        }
        onRedPacketEvent("RP_START_" + (rewardConfig.hasExtraRewardv2 ? "1" :"0") + ":" + (isVideo ? 1 : 0),rewardConfig.realSource);
        // The in-flight marker is added only after every check has passed and the start event has
        // been sent.
        claimingConfigIds.add(configId);
        if(rewardConfig.realSource == 7) {
            getRedPacketReward(rewardConfig, false);
            return;
        }
        if(isVideo || rewardConfig.hasExtraRewardv2) {
            // A positive forecastAmount shows the forecast toast. Otherwise the reward toast shows
            // only for a source 1 non-video claim, with forecast on and a balance under 300.
            if (rewardConfig.hasExtraRewardv2) {
                //是否预报播放
                if(ServiceManager.getService(InitConfigService.class).forecastAmount() > 0){
                    ForecastToast.showRewardToast();
                } else {
                            //是否领币弹窗
                    if(!isVideo && XSBusiSdk.getForecast() && rewardConfig.hasExtraRewardv2 && rewardConfig.realSource == 1 && Double.parseDouble(XSBusiSdk.getUserAmount()) < 300) {
                        RewardToast.showRewardToast(rewardConfig.isFullVideo);
                    }
                }
            }

            AdData ad = new AdData();
            ad.setId("" + rewardConfig.realSource);
            ad.setSource("" + rewardConfig.realSource);
            // A full video ad skips the ad cooldown; every other claim uses a rewarded video.
            if (rewardConfig.isFullVideo) {
                ad.setType("full_video");
                ad.setCdIgnor(true);
            } else {
                ad.setType("reward_video");
            }
            ad.setRedPacket(true);
            String msg = "看完视频，现金奖励即可翻倍";
            SafeToast.show(XSBusi.context, msg, Toast.LENGTH_LONG);
            XSAdSdk.showAd(ad, new XSAdSdk.VideoRewardCallback() {
                // Each ad gets its own callback object, so startTime belongs to this ad only.
                private long startTime = 0;
                @Override
                public void onAdPlay() {
                    startTime = SystemClock.elapsedRealtime();
                    //播放完成第五个红包音效
                    if(XSBusiSdk.getOVoice() && XSBusiSdk.getSUCCCount() == 5) {
                        XSBusiSdk.playVoice(0);
                    }
                }

                @Override
                public void onAdOver() {
                    // A full video closed before playTime seconds is claimed as non-video. With
                    // playTime 15, closing after 10 seconds sends rewardType 0. A rewarded video
                    // always claims as video.
                    if (rewardConfig.isFullVideo && SystemClock.elapsedRealtime() - startTime < config.data.playTime * 1000) {
                        getRedPacketReward(rewardConfig, false);
                    } else {
                        getRedPacketReward(rewardConfig, true);
                    }
                }

                @Override
                public void onAdError() {
                    // Ad failure reports -2 and releases the marker so the user can retry. An ad
                    // cooldown reports -3 the same way.
                    claimingConfigIds.remove(configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-2, "视频播放失败，请重试领取", configId, 1, 0,rewardConfig.realSource));
                }

                public void onAdCD() {
                    claimingConfigIds.remove(configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-3, "", configId, 1, 0,rewardConfig.realSource));
                }
            });
        } else {
            if(XSBusiSdk.isAnswerInsertion() && rewardConfig.huanChongStatus && rewardConfig.source == 1001 && (hasInsertionAd(rewardConfig.times) || UnityNative.getAdMeet())) {
                UnityNative.setAdMeet(false);
                showInsertionAd(rewardConfig.times);
            }
            // Direct claim without any ad, sent as rewardType 0.
            getRedPacketReward(rewardConfig, false);
        }
    }




    /**
     * Same as getRedPacketReward(String, boolean), but a successful claim is also passed to
     * rewardCallback. Failures go only through the bridge.
     */
    public void getRedPacketReward(String configId, boolean isVideo, RewardCallback rewardCallback){
        RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
        if(rewardConfig == null){
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1,"未找到红包配置", configId,1, 0,0));
            return;
        }
        if(claimingConfigIds.contains(configId)){
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1,"红包正在领取中", configId, 1, 0,rewardConfig.realSource));
            return;
        }
        if(!isVideo && rewardConfig.huanChongStatus){
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1,"", configId, 1,0,rewardConfig.realSource));
            return;
        }
        onRedPacketEvent("RP_START_" + (rewardConfig.hasExtraRewardv2 ? "1" :"0") + ":" + (isVideo ? 1 : 0),rewardConfig.realSource);
        claimingConfigIds.add(configId);
        if(rewardConfig.realSource == 7) {
            // The callback is passed along, so a source 7 claim also reaches it on success.
            getRedPacketReward(rewardConfig, false,rewardCallback);
            return;
        }
        if(isVideo || rewardConfig.hasExtraRewardv2) {
            if (rewardConfig.hasExtraRewardv2) {
                //是否预报播放
                if(ServiceManager.getService(InitConfigService.class).forecastAmount() > 0){
                    ForecastToast.showRewardToast();
                } else {
                    //是否领币弹窗
                    if(!isVideo && XSBusiSdk.getForecast() && rewardConfig.hasExtraRewardv2 && rewardConfig.realSource == 1 && Double.parseDouble(XSBusiSdk.getUserAmount()) < 300) {
                        RewardToast.showRewardToast(rewardConfig.isFullVideo);
                    }
                }
            }

            AdData ad = new AdData();
            ad.setId("" + rewardConfig.realSource);
            ad.setSource("" + rewardConfig.realSource);
            if (rewardConfig.isFullVideo) {
                ad.setType("full_video");
                ad.setCdIgnor(true);
            } else {
                ad.setType("reward_video");
            }
            ad.setRedPacket(true);
            String msg = "看完视频，现金奖励即可翻倍";
            SafeToast.show(XSBusi.context, msg, Toast.LENGTH_LONG);
            XSAdSdk.showAd(ad, new XSAdSdk.VideoRewardCallback() {
                private long startTime = 0;
                @Override
                public void onAdPlay() {
                    startTime = SystemClock.elapsedRealtime();
                    //播放完成第五个红包音效
                    if(XSBusiSdk.getOVoice() && XSBusiSdk.getSUCCCount() == 5) {
                        XSBusiSdk.playVoice(0);
                    }
                }

                @Override
                public void onAdOver() {
                    if (rewardConfig.isFullVideo && SystemClock.elapsedRealtime() - startTime < config.data.playTime * 1000) {
                        // Same playTime rule as the bridge version; the callback travels with the
                        // claim.
                        getRedPacketReward(rewardConfig, false,rewardCallback);
                    } else {
                        getRedPacketReward(rewardConfig, true,rewardCallback);
                    }
                }

                @Override
                public void onAdError() {
                    claimingConfigIds.remove(configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-2, "视频播放失败，请重试领取", configId, 1, 0,rewardConfig.realSource));
                }

                public void onAdCD() {
                    claimingConfigIds.remove(configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-3, "", configId, 1, 0,rewardConfig.realSource));
                }
            });
        } else {
            if(XSBusiSdk.isAnswerInsertion() && rewardConfig.huanChongStatus && rewardConfig.source == 1001 && (hasInsertionAd(rewardConfig.times) || UnityNative.getAdMeet())) {
                UnityNative.setAdMeet(false);
                showInsertionAd(rewardConfig.times);
            }
            getRedPacketReward(rewardConfig, false,rewardCallback);
        }
    }


    /**
     * Same request as the two-argument overload. rewardCallback is called only on success, after the
     * bridge callback.
     */
    private void getRedPacketReward(RedPacketRewardConfig rewardConfig, boolean isVideo,RewardCallback rewardCallback){
        Map<String, Object> postParams = new HashMap<>();
        if(rewardConfig.source == 1001) {
            String action = null;
            if (rewardConfig.realSource == 1 || rewardConfig.realSource == 7) {
                postParams.put("gateNumber", rewardConfig.times);
                postParams.put("questionId", rewardConfig.index);
                action = "xigua/gate/rewardV1";
            } else {
                postParams.put("redPackType", rewardConfig.realSource);
                action = "xigua/redpack/info/draw";
            }

            mHandler.postDelayed(redPacketDoudiTask, 5000);
            postParams.put("rewardType", isVideo ? 1 : 0);
            postRequest(action, postParams, new RequestHandler<RedPacketGetResult>() {

                @Override
                public void onPostRequestSuccess(String action, RedPacketGetResult result, String msg) {
                    // Released first, as in the bridge version, so the empty-amount path also
                    // allows a retry.
                    claimingConfigIds.remove(rewardConfig.configId);
                    if(XSBusiSdk.isAnswerInsertion() && rewardConfig.source == 1001){
                        if(isVideo && hasInsertionAd(rewardConfig.times)){
                            UnityNative.setAdMeet(true);
                        }else if(hasInsertionAd(rewardConfig.times) || UnityNative.getAdMeet()){
                            UnityNative.setAdMeet(false);
                            showInsertionAd(rewardConfig.times);
                        }
                    }
                    if(TextUtils.isEmpty(result.data.amount) || TextUtils.isEmpty(result.data.balance)){
                        UnityNative.OnEvent("REDPACKET_SERVER_ERROR_" + rewardConfig.source );
                        sendRedPacketRewardCallback(new RedPacketRewardResult(-1, "网络请求失败，请检查您的网络链接", rewardConfig.configId, 1, 0, rewardConfig.realSource));
                        return;
                    }
                    rewardConfigMap.remove(rewardConfig.configId);
                    if(rewardConfig.realSource == 1 || rewardConfig.realSource == 7) {
                        postParams.put("amount", result.data.amount);
                        if(Double.parseDouble(XSBusiSdk.getUserAmount()) >= 300 && getDailySUCCount() == XSBusiSdk.getWithdrawSecondLimit()) {
                            ServiceManager.getService(WithdrawServiceV5.class).getWithdrawConfig();
                        }
                    }

                    WithdrawServiceV5.isExpired = true;

                    ServiceManager.getService(GameDataService.class).onReward(rewardConfig.source, result.data.amount, result.data.balance);
                    XSBusiSdk.refreshAccount();

                    RedPacketRewardResult rewardResult = new RedPacketRewardResult(0, "", rewardConfig.configId, 1, Utils.formatFloatValue(Utils.getFloatValue(result.data.amount)), rewardConfig.realSource);
                    rewardResult.huanChongStatus = rewardConfig.huanChongStatus;
                    sendRedPacketRewardCallback(rewardResult);
                    // Called after the bridge result and before the level report, and only on this
                    // success path.
                    rewardCallback.onRedPacketReward(rewardResult);
                    onRedPacketRewardSuccess();

                    //余额达到290报备,传递领币数量
                    if(DataCenter.getInt("huanchong_290",0) == 0 && Utils.getFloatValue(result.data.balance) >= 290){
                        DataCenter.putInt("huanchong_290",1);
                        HashMap<String,Object> param = new HashMap<>();
                        param.put("red_count",getSUCCCOUNT());
                        param.put("last_amount",result.data.amount);
                        XSSdk.onEvent("huanchong_290",new Gson().toJson(param));
                    }

                    //余额达到299报备,传递领币数量
                    if(DataCenter.getInt("huanchong_299",0) == 0 && Utils.getFloatValue(result.data.balance) >= 299.8){
                        DataCenter.putInt("huanchong_299",1);
                        HashMap<String,Object> param = new HashMap<>();
                        param.put("red_count",getSUCCCOUNT());
                        param.put("last_amount",result.data.amount);
                        XSSdk.onEvent("huanchong_299",new Gson().toJson(param));
                    }

                    //提现传递到300成功领币时通知个数
                    ServiceManager.getService(WithdrawServiceV5.class).check300Withdraw();
                }

                @Override
                public void onPostRequestFail(String action, int code, String msg) {
                    claimingConfigIds.remove(rewardConfig.configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-1,"网络请求失败，请检查您的网络链接", rewardConfig.configId,1, 0,rewardConfig.realSource));
                }

                @Override
                public void onPostRequestServerError(String action, String errCode, String errorMsg) {
                    claimingConfigIds.remove(rewardConfig.configId);
                    sendRedPacketRewardCallback(new RedPacketRewardResult(-1,errorMsg, rewardConfig.configId,1, 0,rewardConfig.realSource));
                }
            });
        } else {
            sendRedPacketRewardCallback(new RedPacketRewardResult(-1,"不支持的红包类型", rewardConfig.configId,1, 0,rewardConfig.realSource));
        }

    }

    //try2048数量
    public void add2048Count(){
        // The 2048 count is not raised here; report2048 raises it only after the server accepts
        // the report.
        report2048();
    }

    public int get2048Count(){
        // The lifetime 2048 count, raised by report2048 and lowered by sub2048Count.
        return DataCenter.getInt("2048_count", 0);
    }

    public void sub2048Count(int count){
        // Subtracts without any lower bound; a stored 2 minus 3 stores -1. The game is then told
        // to read the count again.
        DataCenter.putInt("2048_count", DataCenter.getInt("2048_count", 0) - count);
        BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
    }

    //今日try2048数量
    public void addDaily2048Count(){
        // Reads through getDaily2048Count so a day change clears the old count before the
        // increment, then stamps today's date.
        DataCenter.putInt("2048_daily_count", getDaily2048Count() + 1);
        DataCenter.putString("2048_date", sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
    }

    public int getDaily2048Count(){
        // Uses its own date key, separate from the success count, and clears both the count and
        // its date on a day change.
        String targetDate = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String lastDate = DataCenter.getString("2048_date", null);
        if(!targetDate.equals(lastDate)){
            DataCenter.remove("2048_daily_count");
            DataCenter.remove("2048_date");
        }
        return DataCenter.getInt("2048_daily_count", 0);
    }


    /**
     * Posts an empty report. Only a success raises the lifetime and daily counts, but
     * "synthetic_count" is sent on every outcome so the game refreshes either way.
     */
    public void report2048() {
        postRequest("xigua/reportSpecialGateCount", new HashMap<>(), new RequestHandler<BaseRespBean>() {

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String errorMsg) {
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
            }

            @Override
            public void onPostRequestSuccess(String action, BaseRespBean result, String msg) {
                DataCenter.putInt("2048_count", DataCenter.getInt("2048_count", 0) + 1);
                addDaily2048Count();
                BridgeHelper.getBridge().XSSdkCallback("synthetic_count", "{}");
                HashMap<String,Object> param = new HashMap<>();
                param.put("amount",XSBusiSdk.getUserAmount());
                param.put("red_count",XSBusiSdk.getSUCCCount());
                XSSdk.onEvent("info_2048",new Gson().toJson(param));
                // A success marks the withdraw data as stale, and also the second withdraw service
                // when getMoreWd is on.
                WithdrawServiceV5.isExpired = true;
                if (XSBusiSdk.getMoreWd()) WithdrawServiceV6.isExpired = true;
            }
        });
    }

    //兑换码奖励
    public void getGiftCodeReward(String code) {
        // Only six-character codes are sent, upper-cased; any other length returns with no
        // callback at all.
        if (code.length() != 6) return;
        HashMap<String, Object> param = new HashMap<>();
        param.put("code", code.toUpperCase());
        postRequest("xigua/fn/gift/code", param, new RequestHandler<GiftCodeResult>() {
            @Override
            public void onPostRequestSuccess(String action, GiftCodeResult result, String msg) {
                // The reward is applied with source 0 and an empty amount, passing only the new
                // balance, before the account refresh.
                ServiceManager.getService(GameDataService.class).onReward(0,"",result.data.balance);
                XSBusiSdk.refreshAccount();
                GiftCodeBean bean = new GiftCodeBean();
                // Success is reported with code "0" and the server amount; failures send a bean
                // built from -1 and the message.
                bean.code = "0";
                bean.amount = result.data.amount;
                BridgeHelper.getBridge().XSSdkCallback("gift_code_reward", JSON.toJSONString(bean));
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                BridgeHelper.getBridge().XSSdkCallback("gift_code_reward", JSON.toJSONString(new GiftCodeBean(-1, msg)));
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String errorMsg) {
                BridgeHelper.getBridge().XSSdkCallback("gift_code_reward", JSON.toJSONString(new GiftCodeBean(-1, errorMsg)));
            }
        });
    }
}
