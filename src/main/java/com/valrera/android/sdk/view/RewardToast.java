/*
 * Shows a centered, long toast with a custom reward-tip layout over the current main activity.
 * Both overloads get the activity from AdVideoHelper.mainActivity and return quietly when there is
 * none. They then build the toast on that activity's UI thread. One overload fills the text from a
 * count of red packets, and the other picks one of three messages from XSBusiSdk state. Any
 * failure while building or showing the toast is logged as a fixed error code and is not passed on
 * to the caller.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.text.DecimalFormat;

public class RewardToast {
    public static void showRewardToast(final int times) {
        if (AdVideoHelper.mainActivity ==null||AdVideoHelper.mainActivity.get()==null) {
            return;
        }
        final Activity mainActivity = AdVideoHelper.mainActivity.get();
        // Inflation and Toast work go through runOnUiThread, so callers may be on any thread. The
        // call returns before the toast appears.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = LayoutInflater.from(mainActivity).inflate(R.layout.hy_layout_toast_rewardtip, null);
                    TextView tvReward = view.findViewById(R.id.rewardTip);
                    tvReward.setText(Html.fromHtml("预估再领<font color='#f37961'>" + times + "个红包</font><br/>可<font color='#f37961'>微信提现</font>"));
                    // The layout is inflated with the activity, but the toast itself is built on
                    // XSBusi.context.
                    Toast mToast = new Toast(XSBusi.context);
                    SafeToast.hook(mToast);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.setDuration(Toast.LENGTH_LONG); //自定义Toast显示时间
                    mToast.setView(view);//将自定义布局设置给Toast
                    mToast.show();
                } catch (Throwable throwable) {
                    XSSDKDebug.onError("REWARDTOAST_ERROR");
                }
            }
        });
    }

    public static void showRewardToast(final boolean isFullVideo) {
        if (AdVideoHelper.mainActivity==null||AdVideoHelper.mainActivity.get()==null) {
            return;
        }
        final Activity mainActivity = AdVideoHelper.mainActivity.get();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = LayoutInflater.from(mainActivity).inflate(R.layout.hy_layout_toast_rewardtip, null);
                    TextView tvReward = view.findViewById(R.id.rewardTip);
                    // The checks run in order, so the withdrawal-limit message wins over
                    // isFullVideo whenever the tip flag is on and the success count equals the
                    // limit.
                    if (XSBusiSdk.getOWTip() && XSBusiSdk.getSUCCCount() == XSBusiSdk.getWithdraw3Limit()) {
                        tvReward.setText(Html.fromHtml("本次视频观看完<br/>即可提现<font color='#f37961'>0.3元</font>"));
                    } else if (isFullVideo) {
                        tvReward.setText(Html.fromHtml("本次视频观看完<br/>可获得<font color='#f37961'>翻倍奖励</font>"));
                    } else {
                        // The remaining amount is 300 minus the parsed user amount, shown with two
                        // decimals; for example, "120.5" gives 179.50. A non-numeric amount
                        // throws, lands in the catch and shows nothing.
                        String tips = "再赚<font color='#f37961'>" + new DecimalFormat("#######0.00").format(300f - Float.parseFloat(XSBusiSdk.getUserAmount())) + "元</font><br/>可提现<font color='#f37961'>300</font>元";
                        tvReward.setText(Html.fromHtml(tips));
                    }
                    Toast mToast = new Toast(XSBusi.context);
                    SafeToast.hook(mToast);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.setDuration(Toast.LENGTH_LONG); //自定义Toast显示时间
                    mToast.setView(view);//将自定义布局设置给Toast
                    mToast.show();
                } catch (Throwable throwable) {
                    XSSDKDebug.onError("REWARDTOAST_ERROR");
                }
            }
        });
    }
}
