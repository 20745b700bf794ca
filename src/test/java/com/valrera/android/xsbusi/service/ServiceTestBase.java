package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.SdkTestBase;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.ServiceManager;

import org.junit.Before;

import static org.junit.Assert.assertTrue;

/** Shared steps of the service tests: a fresh process state, a bridge call and the WeChat bind. */
abstract class ServiceTestBase extends SdkTestBase {

    /** A new process starts with expired withdraw configs (static flags outlive the app here). */
    @Before
    public void freshProcess() {
        // Both flags are static, so without this reset a config loaded by one test would count as
        // loaded in the next.
        WithdrawServiceV5.isExpired = true;
        WithdrawServiceV6.isExpired = true;
    }

    static <S> S service(Class<S> type) {
        return ServiceManager.getService(type);
    }

    /** Runs r and waits for the next callback of this action. */
    JSONObject call(String action, Runnable r) {
        // Cleared first so that an earlier callback of the same action cannot answer this call.
        callbacks.clear();
        r.run();
        return JSON.parseObject(awaitCallback(action));
    }

    /** Binds WeChat with an auth code as the WeChat entry screen hands it over. */
    void wxBind() {
        // One-element array, as the anonymous callback can only write to an effectively final
        // local.
        boolean[] done = new boolean[1];
        service(GameDataService.class).wxBind("auth-code-7788", new WxHandler.WXLoginResultCallback() {
            public void onWxBindSuccess() {
                done[0] = true;
            }

            public void onWxBindError(String error) {
                throw new AssertionError(error);
            }
        });
        waitFor("wxBind", () -> done[0]);
        assertTrue(service(GameDataService.class).isWxBind());
    }
}
