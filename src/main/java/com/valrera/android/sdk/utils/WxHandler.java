package com.valrera.android.sdk.utils;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.service.GameDataService;

/**
 * Binds a WeChat account: asks WeChat for an auth code, then hands the code to the server through
 * GameDataService. Only the callback of the latest bind request is answered.
 */
public class WxHandler {
    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * One handler for the process. It holds the waiting callback between bind and WeChat's answer.
     */
    private static WxHandler instance;
    private IWXAPI api;
    private WXLoginResultCallback callback;

    public static synchronized WxHandler getInstance() {
        if (instance == null) {
            instance = new WxHandler();
        }
        return instance;
    }

    public void bind(WXLoginResultCallback cb) {
        // Set before sendReq, so the answer finds it. A callback that was still waiting is
        // replaced and never answered.
        callback = cb;
        if (api == null) {
            // The WeChat API is created and registered only on the first bind.
            api = WXAPIFactory.createWXAPI(XSBusi.context, APP_ID);
            api.registerApp(APP_ID);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        if (!api.sendReq(req)) {
            // Cleared so a late answer is not delivered for a request that already failed.
            callback = null;
            cb.onWxBindError("微信授权失败");
        }
    }

    /**
     * Called by XSWXEntryActivity with WeChat's answer. An auth code goes to the server; an error or a
     * cancel is reported to the waiting callback.
     */
    public void onResp(BaseResp resp) {
        WXLoginResultCallback cb = callback;
        // The callback is taken and cleared first, so each request is answered at most once. An
        // answer with no waiting request is dropped.
        callback = null;
        if (cb == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            // On success the callback is handed to the server bind, which reports the final
            // result.
            ServiceManager.getService(GameDataService.class).wxBind(((SendAuth.Resp) resp).code, cb);
        } else {
            cb.onWxBindError(TextUtils.isEmpty(resp.errStr) ? "微信授权失败" : resp.errStr);
        }
    }

    public interface WXLoginResultCallback {
        void onWxBindSuccess();

        void onWxBindError(String error);
    }
}
