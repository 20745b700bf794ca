/*
 * Covers the lucky draw tip popup and the draw popup opened from chance rows on the withdraw
 * screen. Each test starts the main activity and waits for the splash to close. It then fetches
 * the latest dialog through Robolectric after short idles. The tip test checks both variants'
 * texts, and that the button dismisses the popup and starts WithdrawActivity. The chance test
 * earns two chances by score and opens the draw from the first row. It then expects the rows and
 * cash to update, and spends the remaining chance through the service directly so that a second
 * draw from the row is refused.
 */
package com.valrera.android.sdk.view;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvirex.android.yyjn.MainActivity;
import com.valrera.android.SdkTestBase;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.WithdrawActivity;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuckydrawViewTest extends SdkTestBase {

    /**
     * Returns once the splash layer has emptied the first content child, like the other game
     * tests.
     */
    private MainActivity game() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout content = game.findViewById(android.R.id.content);
        waitFor("splash closed", () -> ((FrameLayout) content.getChildAt(0)).getChildCount() == 0);
        return game;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Both texts of the tip popup; its button closes it and opens the withdraw screen. */
    @Test
    public void tipViewTextsAndButton() {
        MainActivity game = game();
        // true gives the withdraw variant and false the draw variant; each idle lets the dialog
        // show before it is fetched.
        LuckyDrawTipView.showLuckyDrawTipView(true);
        idle(400);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("获得新手提现机会\n当前账户余额:0.00元", text(tip, R.id.drawTip));
        assertEquals("立即提现", text(tip, R.id.drawOp));
        Screens.png("luckydraw_tip_withdraw", game.getWindow().getDecorView(), tip.getWindow().getDecorView());
        tip.dismiss();
        LuckyDrawTipView.showLuckyDrawTipView(false);
        idle(400);
        tip = ShadowDialog.getLatestDialog();
        assertEquals("获得抽奖机会\n当前账户余额:0.00元", text(tip, R.id.drawTip));
        assertEquals("立即抽奖", text(tip, R.id.drawOp));
        Screens.png("luckydraw_tip_draw", game.getWindow().getDecorView(), tip.getWindow().getDecorView());
        tip.findViewById(R.id.drawOp).performClick();
        assertFalse(tip.isShowing());
        assertEquals(WithdrawActivity.class.getName(),
                shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Two chances: a chance row opens the draw popup with the row's time left, the draw's result reaches
     * the row and the screen; with the other chance used up elsewhere, the draw is refused and the popup stays.
     */
    @Test
    public void drawFromChanceRows() {
        MainActivity game = game();
        // A score of 20 is expected to grant two chances; the count grows asynchronously, hence
        // the wait.
        XSBusiSdk.onScore(20);
        waitFor("two chances", () -> XSBusiSdk.getLuckyDrawChance().length == 2);
        XSBusiSdk.openWithdraw();
        WithdrawActivity screen = Robolectric.buildActivity(WithdrawActivity.class,
                shadowOf(game.getApplication()).getNextStartedActivity()).setup().get();
        ViewGroup rows = screen.findViewById(R.id.luckyDrawNowTip);
        WithdrawTipView row = (WithdrawTipView) rows.getChildAt(0);
        row.findViewById(R.id.tipOp).performClick();
        idle(600);
        Dialog draw = ShadowDialog.getLatestDialog();
        assertTrue(draw instanceof LuckydrawView);
        // Keeps only the digits of the row's time left and rebuilds them as mm:ss; for digits 1234
        // the popup must read 12:34.
        String left = ((TextView) row.findViewById(R.id.tipInfo)).getText().toString().replaceAll("\\D", "");
        assertEquals("本次抽奖机会剩余" + left.substring(0, 2) + ":" + left.substring(2) + "分", text(draw, R.id.luckyDrawTime));
        Screens.png("luckydraw_popup", screen.getWindow().getDecorView(), draw.getWindow().getDecorView());
        draw.findViewById(R.id.luckyDrawBtn).performClick();
        waitFor("draw closed", () -> !draw.isShowing());
        // One chance spent: one row remains and the cash label shows the 0.50 won.
        assertEquals(1, rows.getChildCount());
        assertEquals("0.50元", ((TextView) screen.findViewById(R.id.cashValue)).getText().toString());

        AtomicReference<String> elsewhere = new AtomicReference<>();
        // Spends the chance through the service directly, so the row is still on screen while the
        // server has no chance left.
        ServiceManager.getService(LuckDrawServiceV3.class).draw((result, msg) -> elsewhere.set(msg));
        waitFor("chance used", () -> elsewhere.get() != null);
        rows.getChildAt(0).findViewById(R.id.tipOp).performClick();
        idle(600);
        Dialog refused = ShadowDialog.getLatestDialog();
        refused.findViewById(R.id.luckyDrawBtn).performClick();
        waitFor("refusal", () -> "没有抽奖机会".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the popup stays open and its button stays enabled.
        assertTrue(refused.isShowing());
        assertTrue(refused.findViewById(R.id.luckyDrawBtn).isEnabled());
    }
}
