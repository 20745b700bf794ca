/*
 * Exposes each server switch through a getter that reads d(), which gives an empty Data, with
 * zero, false or null fields, until a config with data exists. expired starts true, so a stored
 * config does not stop the fetch. A successful fetch clears the flag and runs the callbacks queued
 * through setOnConfigReady.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.AdRule;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's switches and limits ("base/init/config"). Fetched once per start.
 */
public class InitConfigService extends BaseService<InitConfigService.InitConfig> {

    public static class InitConfig {
        public String code;
        public String msg;
        public Data data;

        public static class Data {
            public int mediation;
            public boolean gmFirst;
            public boolean gdtBidReport;
            public int forecastAmount;
            public int withdrawMode;
            public int withdrawLimit;
            public int withdraw3Limit;
            public int questionMarkNum;
            public int yjxSecondLimit;
            public int withdrawSecondLimit;
            public boolean qtsOpen;
            public boolean cdOpen;
            public boolean uwPop;
            public int[] uwNum;
            public List<AdRule> forceCfgs;
            public String insertionConfig;
            public int rewardTipCount;
            public int hwPop;
            public boolean wInfoPop;
            public boolean luckyDrawEnable;
            public boolean coopChannel;
            public boolean attribution;
            public boolean hasDelete;
            public boolean oVoice;
            public boolean oWTip;
            public boolean insertion;
            public boolean moreWd;
            public boolean forecast;
            public boolean answerInsertion;
        }
    }

    private static final InitConfig.Data NONE = new InitConfig.Data();
    private boolean expired = true;
    /**
     * Callbacks waiting for a ready config; each is removed before it runs, so each runs at most
     * once.
     */
    private final List<Runnable> onConfigReady = new ArrayList<>();

    @Override
    protected String getRequestAction() {
        return "base/init/config";
    }

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
        // Runs after expired is cleared, so a callback that calls checkConfigUpdate finds nothing
        // to fetch.
        runConfigReady();
    }

    /** r runs once, when the config is ready (at once if it already is). */
    public void setOnConfigReady(Runnable r) {
        onConfigReady.add(r);
        // If no config was stored and no fetch ever succeeds, r never runs.
        runConfigReady();
    }

    private void runConfigReady() {
        if (isConfigReady()) {
            // Copied and cleared before running. A callback that calls setOnConfigReady again adds
            // to the empty list, and that new callback runs within the call, not in this loop.
            List<Runnable> ready = new ArrayList<>(onConfigReady);
            onConfigReady.clear();
            for (Runnable r : ready) {
                r.run();
            }
        }
    }

    /**
     * expired is not consulted, so a config restored from DataCenter counts as ready, and a
     * callback runs at once with the values stored at an earlier start.
     */
    public boolean isConfigReady() {
        return config != null && config.data != null;
    }

    private InitConfig.Data d() {
        // NONE is never written, so before the config is ready every getter returns zero, false or
        // null.
        return isConfigReady() ? config.data : NONE;
    }

    public int getMediation() {
        return d().mediation;
    }

    public boolean isGMFirst() {
        return d().gmFirst;
    }

    public boolean isGdtBidReport() {
        return d().gdtBidReport;
    }

    public int forecastAmount() {
        return d().forecastAmount;
    }

    public int getWithdrawMode() {
        return d().withdrawMode;
    }

    public int getWithdrawLimit() {
        return d().withdrawLimit;
    }

    public int getWithdraw3Limit() {
        return d().withdraw3Limit;
    }

    public int getQuestionMarkNum() {
        return d().questionMarkNum;
    }

    public int getYjxSecondLimit() {
        return d().yjxSecondLimit;
    }

    public int getWithdrawSecondLimit() {
        return d().withdrawSecondLimit;
    }

    public boolean isQtsOpen() {
        return d().qtsOpen;
    }

    public boolean cdOpen() {
        return d().cdOpen;
    }

    public boolean uwPop() {
        return d().uwPop;
    }

    /**
     * Null while NONE is in use, as it holds no array; the same holds for getForceCfgs.
     */
    public int[] uwNum() {
        return d().uwNum;
    }

    public List<AdRule> getForceCfgs() {
        return d().forceCfgs;
    }

    public String getInsertionConfig() {
        // Unlike the other getters, turns a missing value into the empty string, so callers get no
        // null here.
        return d().insertionConfig == null ? "" : d().insertionConfig;
    }

    public int getRewardTipCount() {
        return d().rewardTipCount;
    }

    public int hwPop() {
        return d().hwPop;
    }

    public boolean wInfoPop() {
        return d().wInfoPop;
    }

    public boolean isLuckyDrawEnable() {
        return d().luckyDrawEnable;
    }

    public boolean isCoopChannel() {
        return d().coopChannel;
    }

    /** Whether the install has an attribution. */
    public boolean hasAttribution() {
        return d().attribution;
    }

    public boolean hasDelete() {
        return d().hasDelete;
    }

    public boolean getOVoice() {
        return d().oVoice;
    }

    public boolean getOWTip() {
        return d().oWTip;
    }

    public boolean getInsertion() {
        return d().insertion;
    }

    public boolean getMoreWd() {
        return d().moreWd;
    }

    public boolean getForecast() {
        return d().forecast;
    }

    public boolean isAnswerInsertion() {
        return d().answerInsertion;
    }
}
