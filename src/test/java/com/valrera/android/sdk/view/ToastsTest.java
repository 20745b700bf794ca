/*
 * Checks the texts of the forecast and reward toasts for a fresh, unbound device after the splash
 * closes, and saves two screenshots. Each showRewardToast variant is followed by reading one text
 * view from the latest Robolectric toast.
 */
package com.valrera.android.sdk.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvirex.android.yyjn.MainActivity;
import com.valrera.android.SdkTestBase;
import com.valrera.android.sdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToastsTest extends SdkTestBase {

    /**
     * Idles briefly so the toast posted to the main looper exists, then reads the text view with
     * the given id from its custom view.
     */
    private static String shown(int id) {
        idle(10);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
    }

    /** The forecast and reward toasts of an unbound device with 0.00 yuan and no red packet yet. */
    @Test
    public void toastTexts() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout content = game.findViewById(android.R.id.content);
        waitFor("splash closed", () -> ((FrameLayout) content.getChildAt(0)).getChildCount() == 0);
        // Type 2 asks the user to recheck the payee; with no account bound, the payee line reports
        // WeChat as not logged in.
        ForecastToast.showRewardToast(2);
        assertEquals("请再次核对收款信息 ", shown(R.id.rewardTip1));
        assertEquals("收款账户：微信未登录", shown(R.id.rewardTip2));
        Screens.png("toast_forecast", ShadowToast.getLatestToast().getView());
        ForecastToast.showRewardToast(4);
        assertEquals("再赚300.0元", shown(R.id.rewardTip1));
        assertEquals("可提现300元", shown(R.id.rewardTip2));
        ForecastToast.showRewardToast(5);
        assertEquals("今日再答对80题", shown(R.id.rewardTip1));

        // The int variant forecasts a count of red packets; the boolean one picks the
        // double-reward video text (true) or the amount still to earn (false).
        RewardToast.showRewardToast(5);
        assertEquals("预估再领5个红包\n可微信提现", shown(R.id.rewardTip));
        View reward = ShadowToast.getLatestToast().getView();
        Screens.png("toast_reward", reward);
        RewardToast.showRewardToast(true);
        assertEquals("本次视频观看完\n可获得翻倍奖励", shown(R.id.rewardTip));
        RewardToast.showRewardToast(false);
        assertEquals("再赚300.00元\n可提现300元", shown(R.id.rewardTip));
    }
}
