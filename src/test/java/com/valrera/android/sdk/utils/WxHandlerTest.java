/*
 * Exercises the WeChat bind flow against the app's main and withdraw screens. A shared callback
 * stores "ok" or the error text in answer. Each test calls XSBusiSdk.wxBind with it, then feeds a
 * response either through WXEntryActivity, started from the recorded intent, or straight into
 * WxHandler.onResp. After each test the handler's static instance is cleared by reflection, so the
 * next test's app creates its own. The success test also saves screenshots of the withdraw info
 * dialog before and after binding.
 */
package com.valrera.android.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirex.android.yyjn.MainActivity;
import com.evvirex.android.yyjn.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valrera.android.SdkTestBase;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.WithdrawActivity;
import com.valrera.android.sdk.dialog.WithdrawInfoDialog;
import com.valrera.android.sdk.view.Screens;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics lets Screens.png draw real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WxHandlerTest extends SdkTestBase {
    /**
     * Null until a callback fires; then "ok" on success, or the string passed to onWxBindError.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();
    private final WxHandler.WXLoginResultCallback cb = new WxHandler.WXLoginResultCallback() {
        public void onWxBindSuccess() {
            answer.set("ok");
        }

        public void onWxBindError(String error) {
            answer.set(error);
        }
    };

    /** WxHandler keeps the WeChat api of the app it first ran in; the next test's app needs its own. */
    @After
    public void dropWxHandler() throws Exception {
        // setAccessible lets the test write the field whatever its access, and the null receiver
        // works because the field is static.
        Field instance = WxHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Starts the main activity and blocks until the splash layer has left the first content child,
     * so screens and dialogs open over a ready game.
     */
    private MainActivity game() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout content = game.findViewById(android.R.id.content);
        waitFor("splash closed", () -> ((FrameLayout) content.getChildAt(0)).getChildCount() == 0);
        return game;
    }

    /** wxBind -> WeChat -> WXEntryActivity -> user/wxBind; the withdraw screen then shows the bound account. */
    @Test
    public void bindShowsAccountInInfoDialog() {
        MainActivity game = game();
        Dialog unbound = new WithdrawInfoDialog(game);
        unbound.show();
        // Before binding, the dialog shows the placeholder account name and the app icon as its
        // avatar.
        assertEquals("账户名称", ((TextView) unbound.findViewById(R.id.tv_user_name)).getText().toString());
        ImageView icon = unbound.findViewById(R.id.iv_user_icon);
        waitFor("fallback icon", () -> icon.getDrawable() != null);
        // getCreatedFromResId reveals which resource built the drawable, which tells the fallback
        // icon apart from a loaded avatar.
        assertEquals(R.mipmap.app_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        Screens.png("withdraw_info_unbound", game.getWindow().getDecorView(), unbound.getWindow().getDecorView());
        unbound.dismiss();

        XSBusiSdk.wxBind(cb);
        // wxBind is expected to start an activity; its intent is replayed into WXEntryActivity,
        // which handles the response and finishes at once.
        Intent wx = shadowOf(game.getApplication()).getNextStartedActivity();
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        assertTrue(entry.isFinishing());
        waitFor("bound", () -> answer.get() != null);
        assertEquals("ok", answer.get());
        assertTrue(XSBusiSdk.isWXBind());

        XSBusiSdk.openWithdraw();
        Activity screen = Robolectric.buildActivity(WithdrawActivity.class,
                shadowOf(game.getApplication()).getNextStartedActivity()).setup().get();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof WithdrawInfoDialog);
        String name = ((TextView) info.findViewById(R.id.tv_user_name)).getText().toString();
        assertEquals(XSSdk.getUserName(), name);
        assertTrue(name, name.startsWith("微信用户"));
        ImageView avatar = info.findViewById(R.id.iv_user_icon);
        waitFor("avatar", () -> avatar.getDrawable() != null);
        // Extra idle time lets the loaded avatar replace the first drawable before its resource is
        // compared.
        idle(500);
        assertNotEquals(R.mipmap.app_icon, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        Screens.png("withdraw_info_dialog", screen.getWindow().getDecorView(), info.getWindow().getDecorView());
    }

    /** A cancel, a refusal without text and a code the server refuses all reach onWxBindError. */
    @Test
    public void failedBindsReachTheCallback() {
        game();
        // errCode -2 with a message: the callback receives errStr unchanged.
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = -2;
        cancel.errStr = "用户取消";
        XSBusiSdk.wxBind(cb);
        WxHandler.getInstance().onResp(cancel);
        assertEquals("用户取消", answer.get());
        // Without errStr the handler falls back to its own failure text.
        cancel.errStr = null;
        XSBusiSdk.wxBind(cb);
        WxHandler.getInstance().onResp(cancel);
        assertEquals("微信授权失败", answer.get());

        SendAuth.Resp empty = new SendAuth.Resp();
        empty.errCode = BaseResp.ErrCode.ERR_OK;
        // ERR_OK with an empty code goes on to the server, which refuses it, so the answer arrives
        // asynchronously and binding stays off.
        empty.code = "";
        // Cleared so the wait below sees only this third answer.
        answer.set(null);
        XSBusiSdk.wxBind(cb);
        WxHandler.getInstance().onResp(empty);
        waitFor("refusal", () -> answer.get() != null);
        assertEquals("微信授权失败，请重试", answer.get());
        assertTrue(!XSBusiSdk.isWXBind());
    }
}
