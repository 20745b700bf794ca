/*
 * Keeps the account as the service config and reads it through data(), which falls back to an
 * empty Data so no reader meets a null config. checkConfigUpdate fetches it while expired is true.
 * The reward and withdraw hooks, refresh and wxBind also overwrite it and persist it through
 * restoreConfig.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The player's account ("user/info"): balance, bound flag, WeChat nickname and avatar. Fetched
 * once per start; rewards and withdraws set the balance the server returned.
 */
public class GameDataService extends BaseService<GameDataService.Account> {

    public static class Account {
        public String code;
        public String msg;
        public Data data;

        public static class Data {
            public String balance;
            public boolean wxBind;
            public String nickName;
            public String headImgUrl;
        }
    }

    /**
     * Only a checkConfigUpdate success clears it; refresh and wxBind replace the account but leave
     * it set.
     */
    private boolean expired = true;

    @Override
    protected String getRequestAction() {
        return "user/info";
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

    /**
     * Never written here, since setBalance creates its own Data inside config.
     */
    private static final Account.Data NONE = new Account.Data();

    private Account.Data data() {
        return config != null && config.data != null ? config.data : NONE;
    }

    public String getAmountString() {
        String balance = data().balance;
        // Falls back to "0.00" while no balance is known, e.g. before the first fetch with nothing
        // stored.
        return TextUtils.isEmpty(balance) ? "0.00" : balance;
    }

    public float getAmount() {
        // Float form of getAmountString, so it gets the same "0.00" fallback.
        return Utils.getFloatValue(getAmountString());
    }

    /** Takes the balance the server answered for a reward; an empty balance leaves it as it is. */
    public void onReward(int source, String amount, String balance) {
        setBalance(balance);
    }

    public void onWithdraw(String balance) {
        setBalance(balance);
    }

    /**
     * Builds any missing account parts first, so a balance can be kept before any fetch. A null
     * config becomes an Account whose data holds only this balance, which is then persisted.
     */
    private void setBalance(String balance) {
        if (!TextUtils.isEmpty(balance)) {
            if (config == null) {
                config = new Account();
            }
            if (config.data == null) {
                config.data = new Account.Data();
            }
            config.data.balance = balance;
            restoreConfig();
        }
    }

    public boolean isWxBind() {
        return data().wxBind;
    }

    public String getNickName() {
        return data().nickName;
    }

    public String getHeadImgUrl() {
        return data().headImgUrl;
    }

    /** Fetches the account again; done runs on the main thread whatever the outcome. */
    public void refresh(Runnable done) {
        postRequest(getRequestAction(), getRequestParams(), new RequestHandler<Account>() {
            @Override
            public void onPostRequestSuccess(String action, Account response, String msg) {
                // Replaces the whole account, not only the balance.
                config = response;
                restoreConfig();
                if (done != null) {
                    done.run();
                }
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                // done runs on failure too, so a caller waiting on it continues, and the old
                // account stays.
                if (done != null) {
                    done.run();
                }
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String msg) {
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    /** Binds the WeChat account of the auth code and keeps the account the server answers. */
    public void wxBind(String code, WxHandler.WXLoginResultCallback cb) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        postRequest("user/wxBind", params, new RequestHandler<Account>() {
            @Override
            public void onPostRequestSuccess(String action, Account response, String msg) {
                config = response;
                // Saved before cb runs, so cb already sees the answered account, e.g. through
                // isWxBind.
                restoreConfig();
                cb.onWxBindSuccess();
            }

            @Override
            public void onPostRequestFail(String action, int code, String msg) {
                // Failures hand cb only msg; the HTTP or server code is dropped.
                cb.onWxBindError(msg);
            }

            @Override
            public void onPostRequestServerError(String action, String errCode, String msg) {
                cb.onWxBindError(msg);
            }
        });
    }
}
