/*
 * Shows a dialog built on BaseInterView that reports the current cash balance and offers one
 * button, which closes the dialog and opens the withdrawal screen. The static entry point checks
 * for a live main activity, then builds and shows the dialog on its UI thread. A flag passed to
 * the constructor chooses between withdrawal wording and lucky-draw wording.
 */
package com.valrera.android.sdk.view;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.mediation.AdVideoHelper;
import com.valrera.android.xsbusi.XSBusiSdk;

public class LuckyDrawTipView extends BaseInterView {

    private ViewGroup luckyDrawTipSpan;
    private TextView tvDrawTip;
    private TextView tvDrawOp;

    private boolean isWithdrawTip;

    /**
     * isFirst becomes the dialog's isWithdrawTip flag, so true selects the withdrawal wording.
     */
    public static void showLuckyDrawTipView(final boolean isFirst) {
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null || AdVideoHelper.mainActivity.get().isFinishing()) {
            return;
        }
        AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is read again on the UI thread, since it may have been cleared or
                // finished after the check.
                Activity activity = AdVideoHelper.mainActivity.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                LuckyDrawTipView luckyDrawTipView = new LuckyDrawTipView(activity, isFirst);
                luckyDrawTipView.show();
            }
        });
    }

    /**
     * isWithdrawTip is unboxed when stored, so it must not be null; the layout is set before
     * initView so its findViewById calls can find the views.
     */
    public LuckyDrawTipView(Activity activity, Boolean isWithdrawTip) {
        super(activity);
        this.isWithdrawTip = isWithdrawTip;
        setContentView(R.layout.hy_dialog_luckydrawtip_layout);
        initView();
    }

    @Override
    public View getContentView() {
        // Returns the span located in initView, so it is null until the constructor has finished.
        return luckyDrawTipSpan;
    }

    private void initView() {
        luckyDrawTipSpan = findViewById(R.id.drawTipSpan);
        tvDrawTip = findViewById(R.id.drawTip);
        tvDrawTip.getPaint().setFakeBoldText(true);
        tvDrawOp = findViewById(R.id.drawOp);
        tvDrawOp.getPaint().setFakeBoldText(true);
        // The balance is read once here, so the text does not change while the dialog stays open.
        if (isWithdrawTip) {
            tvDrawTip.setText(Html.fromHtml("获得<font color=#E21322>新手提现</font>机会<br/>当前账户余额:<font color=#E21322>" + XSBusiSdk.getCashAmount() + "</font>元"));
            tvDrawOp.setText("立即提现");
        } else {
            tvDrawTip.setText(Html.fromHtml("获得<font color=#E21322>抽奖</font>机会<br/>当前账户余额:<font color=#E21322>" + XSBusiSdk.getCashAmount() + "</font>元"));
            tvDrawOp.setText("立即抽奖");
        }

        tvDrawOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the withdrawal screen is opened.
                dismiss();
                XSBusiSdk.openWithdraw();
            }
        });

    }

}
