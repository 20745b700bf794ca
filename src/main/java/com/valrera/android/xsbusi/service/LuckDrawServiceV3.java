/*
 * Keeps the draw info as the service config: checkConfigUpdate fills it while expired, addScore
 * replaces it with each answer, and a draw refetches it. Chances and rewards are filtered against
 * XSSdk.getCurrentTime on each read, so expired entries drop out without any change to the stored
 * info. A draw passes its balance to GameDataService, and only then refetches the info and calls
 * back.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.module.LuckDrawReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lucky draw ("luckDraw/info"): warning flag, score towards the next chance, the chances
 * (expiry times; a chance lasts 600 s) and the lucky-withdraw rewards won. Fetched once per start.
 */
public class LuckDrawServiceV3 extends BaseService<LuckDrawServiceV3.LuckDrawInfo> {

    public static class LuckDrawInfo {
        public String code;
        public String msg;
        public Data data;

        public static class Data {
            public boolean warning;
            public int score;
            public int nextDrawScore;
            public List<Long> chances;
            public List<LuckDrawReward> rewards;
        }
    }

    public static class DrawAnswer {
        public String code;
        public String msg;
        public Data data;

        public static class Data {
            public int rewardType;
            public String rewardValue;
            public String balance;
            public long expireTimeStamp;
        }
    }

    public interface DrawCallback {
        /** result is null on failure, with the reason in msg. */
        void onDrawResult(LuckDrawResult result, String msg);
    }

    private static final LuckDrawInfo.Data NONE = new LuckDrawInfo.Data();
    /**
     * Only a checkConfigUpdate success clears it; addScore and refreshInfo replace the info but
     * leave it set.
     */
    private boolean expired = true;

    @Override
    protected String getRequestAction() {
        return "luckDraw/info";
    }

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }

    private LuckDrawInfo.Data d() {
        // Falls back to NONE, whose null lists make both filters return empty results.
        return config != null && config.data != null ? config.data : NONE;
    }

    public boolean isWarning() {
        return d().warning;
    }

    public int getScore() {
        return d().score;
    }

    public int getNextDrawScore() {
        return d().nextDrawScore;
    }

    /**
     * Read from InitConfigService, not from this service's own info.
     */
    public boolean isLuckyDrawEnable() {
        return ServiceManager.getService(InitConfigService.class).isLuckyDrawEnable();
    }

    /** Expiry times (ms, decimal) of the chances not yet expired. */
    public String[] getLuckyDrawChance() {
        List<String> list = new ArrayList<>();
        // E.g. with now 1000 and chances [500, 1500, null], only "1500" is returned; an expiry
        // equal to now counts as expired.
        if (d().chances != null) {
            long now = XSSdk.getCurrentTime();
            for (Long expire : d().chances) {
                if (expire != null && expire > now) {
                    list.add(String.valueOf(expire));
                }
            }
        }
        return list.toArray(new String[0]);
    }

    /** The lucky-withdraw rewards not yet expired. */
    public List<LuckDrawReward> getLuckDrawRewardList() {
        List<LuckDrawReward> list = new ArrayList<>();
        if (d().rewards != null) {
            long now = XSSdk.getCurrentTime();
            for (LuckDrawReward reward : d().rewards) {
                // Same strict later-than-now test as getLuckyDrawChance.
                if (reward.expireTimeStamp > now) {
                    list.add(reward);
                }
            }
        }
        return list;
    }

    /** Adds n to the score; the server turns a full score into a chance and answers the info. */
    public void addScore(int n) {
        Map<String, Object> params = new HashMap<>();
        // Sent as a number in the JSON body, next to the deviceId that request adds.
        params.put("score", n);
        postRequest("luckDraw/score", params, new RequestHandler<LuckDrawInfo>() {
            @Override
            public void onPostRequestSuccess(String action, LuckDrawInfo response, String msg) {
                config = response;
                restoreConfig();
            }

            // Failures are dropped: no retry, and the stored info is left as it was.
            @Override
            public void onPostRequestFail(String action, int code, String msg) {
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String msg) {
            }
        });
    }

    /** Uses the oldest chance; the balance and the info are updated before cb is called. */
    public void draw(DrawCallback cb) {
        postRequest("luckDraw/draw", new HashMap<>(), new RequestHandler<DrawAnswer>() {
            @Override
            public void onPostRequestSuccess(String action, DrawAnswer response, String msg) {
                LuckDrawResult result = new LuckDrawResult();
                result.rewardType = response.data.rewardType;
                result.rewardValue = response.data.rewardValue;
                // Only rewardType 1 passes its value as the amount; other types pass "". The
                // answered balance goes through either way, and an empty one leaves the account
                // balance as it was.
                ServiceManager.getService(GameDataService.class).onReward(0,
                        response.data.rewardType == 1 ? response.data.rewardValue : "", response.data.balance);
                // cb waits for the refetch, success or not, so after a successful refetch the info
                // read inside cb is what the server answered after the draw. cb gets the answer's
                // msg, not the raw text.
                refreshInfo(() -> cb.onDrawResult(result, response.msg));
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                // On failure the balance and info are left untouched, and cb gets a null result.
                cb.onDrawResult(null, msg);
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String msg) {
                cb.onDrawResult(null, msg);
            }
        });
    }

    /**
     * Same request as the config fetch, but outside the retry and expired logic. done runs once
     * whatever the outcome, and the old info stays on failure.
     */
    private void refreshInfo(Runnable done) {
        postRequest(getRequestAction(), getRequestParams(), new RequestHandler<LuckDrawInfo>() {
            @Override
            public void onPostRequestSuccess(String action, LuckDrawInfo response, String msg) {
                config = response;
                restoreConfig();
                done.run();
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                done.run();
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String msg) {
                done.run();
            }
        });
    }
}
