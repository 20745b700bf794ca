package com.valrera.android.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrera.android.sdk.utils.WxHandler;

/**
 * WeChat opens the app's wxapi.WXEntryActivity (a subclass of this) with its answer; the answer goes to
 * WxHandler and the screen closes.
 */
public class XSWXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent cannot be handled, no onResp will follow, so the screen closes here
        // instead of staying open empty.
        if (!WXAPIFactory.createWXAPI(this, WxHandler.APP_ID).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        WxHandler.getInstance().onResp(resp);
        // Closed only after WxHandler has the answer.
        finish();
    }
}
