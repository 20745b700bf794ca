/*
 * Picks a promotional tip from the user's balance and daily success count, then shows it as a
 * centered custom toast on the main activity's UI thread. The no-argument overload selects a tip
 * index, and the indexed overload builds the layout text for that index and shows it. The
 * remaining amount is computed with decimal subtraction. Failures while building or showing the
 * toast are reported rather than thrown.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.math.BigDecimal;
import java.util.Random;

public class ForecastToast {

    /**
     * Example: a balance of 120 with a forecast amount of 50 picks index 1 to 4 at random, and
     * index 4 uses the final branch, showing what is still needed to reach 300. A balance of 300
     * or more shows index 5 while the daily count is under 80; otherwise index 6 appears only when
     * a next withdrawal amount above zero exists, and nothing is shown when it does not.
     */
    public static void showRewardToast() {
        int forecastAmount = ServiceManager.getService(InitConfigService.class).forecastAmount();
        float userAmount = Utils.getFloatValue(XSBusiSdk.getUserAmount());
        if (userAmount < forecastAmount) {
            showRewardToast(new Random().nextInt(3) + 1);
        } else if (userAmount < 300.0f) {
            showRewardToast(new Random().nextInt(4) + 1);
        } else if (XSBusiSdk.getDailySUCCount() < 80) {
            showRewardToast(5);
        } else {
            if (ServiceManager.getService(WithdrawServiceV5.class).hasNextWithdrawAmount() > 0) {
                showRewardToast(6);
            }
        }
    }

    /**
     * Returns silently when no main activity is held, so callers get no signal that nothing was
     * shown.
     */
    public static void showRewardToast(int tipIndex) {
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null)
            return;

        Activity mainActivity = AdVideoHelper.mainActivity.get();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = LayoutInflater.from(mainActivity).inflate(R.layout.hy_layout_toast_forecast_new, null);
                    // The layout is inflated with the activity, while the toast itself is built on
                    // XSBusi.context and passed through SafeToast.hook before it is shown.
                    android.widget.Toast myToast = new android.widget.Toast(XSBusi.context);
                    SafeToast.hook(myToast);
                    TextView rewardTip1 = view.findViewById(R.id.rewardTip1);
                    TextView rewardTip2 = view.findViewById(R.id.rewardTip2);
                    if (tipIndex == 1) {
                        rewardTip1.setText("打款申请已提交");
                        rewardTip2.setText(Html.fromHtml("即可微信提现<font color='#f37961'>300元</font>"));
                    } else if (tipIndex == 2) {
                        rewardTip1.setText("请再次核对收款信息 ");
                        if (XSBusiSdk.isWXBind() && !TextUtils.isEmpty(UnityNative.getUserWxName())) {
                            rewardTip2.setText("收款账户：" + UnityNative.getUserWxName());
                        } else {
                            rewardTip2.setText(Html.fromHtml("收款账户：<font color='#f37961'>微信未登录</font>"));
                        }
                    } else if (tipIndex == 3) {
                        rewardTip1.setText("距离提现更近一步");
                        rewardTip2.setText(Html.fromHtml("打款渠道：<font color='#f37961'>微信零钱</font>"));
                    } else if (tipIndex == 5) {
                        // Example: a daily success count of 72 shows 8 questions still to answer.
                        rewardTip1.setText(Html.fromHtml("今日再答对<font color='#f37961'>" + (80 - XSBusiSdk.getDailySUCCount()) + "题</font>"));
                        rewardTip2.setText(Html.fromHtml("即可微信提现<font color='#f37961'>300元</font>"));

                    } else if (tipIndex == 6) {
                        double nextWithdrawAmount = ServiceManager.getService(WithdrawServiceV5.class).hasNextWithdrawAmount();
                        // The user amount is parsed with Double.parseDouble; a value that does not
                        // parse throws, and the catch below reports it and shows no toast.
                        double sub = sub(nextWithdrawAmount, Double.parseDouble(XSBusiSdk.getUserAmount()));
                        rewardTip1.setText(Html.fromHtml("再赚<font color='#f37961'>" + sub + "元</font>"));
                        rewardTip2.setText(Html.fromHtml("可<font color='#f37961'>提现" + nextWithdrawAmount + "元</font>"));
                    } else {
                        // Reached by index 4 and any other unlisted index.
                        double sub = sub(300.0d, Double.parseDouble(XSBusiSdk.getUserAmount()));
                        rewardTip1.setText(Html.fromHtml("再赚<font color='#f37961'>" + sub + "元</font>"));
                        rewardTip2.setText(Html.fromHtml("可<font color='#f37961'>提现300元</font>"));
                    }
                    myToast.setGravity(Gravity.CENTER, 0, 0);
                    myToast.setDuration(android.widget.Toast.LENGTH_SHORT);
                    myToast.setView(view);
                    myToast.show();
                } catch (Throwable th) {
                    // Any Throwable, including layout or parsing errors, is reported under one
                    // fixed tag.
                    XSSDKDebug.onError("REWARDTOAST_ERROR");
                }
            }
        });

    }

    // Exact decimal subtraction to avoid floating-point artifacts
    private static double sub(double v1, double v2) {
        // BigDecimal.valueOf works from the double's string form, so 300.0 minus 299.7 gives 0.3
        // instead of 0.30000000000001137.
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.subtract(b2).doubleValue();
    }
}
