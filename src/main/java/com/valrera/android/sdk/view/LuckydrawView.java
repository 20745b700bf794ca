package com.valrera.android.sdk.view;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.WithdrawActivity;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;

/**
 * Lucky-draw popup for one draw chance: shows the time the chance has left (from the tip row's countdown)
 * and draws on tap. A result goes to the tip row, which passes it on to the activity.
 */
public class LuckydrawView extends BaseInterView {
    private final WithdrawActivity activity;
    private final WithdrawTipView tipView;
    private ViewGroup luckyDrawSpan;
    private TextView tvTime;
    private TextView tvDraw;

    /**
     * Kept in a field so that onStop removes the same instance that was registered.
     */
    private final WithdrawTipView.CountDownListener cdListener = new WithdrawTipView.CountDownListener() {
        @Override
        public void onFinish() {
            // The chance has expired, so there is nothing left to draw.
            dismiss();
        }

        @Override
        public void onTick(String leftTime) {
            // leftTime is shown as given, as the minutes of the remaining chance.
            tvTime.setText(Html.fromHtml("本次<font color=#FE5D71>抽奖</font>机会剩余<font color=#FE5D71>" + leftTime + "</font>分"));
        }
    };

    public static void showLuckyDraw(WithdrawActivity activity, WithdrawTipView tipView) {
        LuckydrawView view = new LuckydrawView(activity, tipView);
        view.show();
        // Registered after show: the tip row answers at once, with onFinish when the chance is already gone.
        tipView.setCDListener(view.cdListener);
    }

    private LuckydrawView(WithdrawActivity activity, WithdrawTipView tipView) {
        super(activity);
        this.activity = activity;
        this.tipView = tipView;
        // The layout is set in the constructor so that initView finds its views and getContentView
        // is ready before show.
        setContentView(R.layout.hy_dialog_luckydraw_layout);
        initView();
    }

    @Override
    public View getContentView() {
        return luckyDrawSpan;
    }

    private void initView() {
        luckyDrawSpan = findViewById(R.id.luckyDrawSpan);
        tvTime = findViewById(R.id.luckyDrawTime);
        tvDraw = findViewById(R.id.luckyDrawBtn);
        tvDraw.getPaint().setFakeBoldText(true);
        tvDraw.setText("立即抽奖");
        findViewById(R.id.luckyDrawClose).setOnClickListener(v -> dismiss());
        tvDraw.setOnClickListener(v -> {
            // Disabled while the draw is under way, so one tap uses one chance.
            tvDraw.setEnabled(false);
            ServiceManager.getService(LuckDrawServiceV3.class).draw(new LuckDrawServiceV3.DrawCallback() {
                @Override
                public void onDrawResult(LuckDrawResult result, String msg) {
                    // A null result is a failed draw: the button is enabled again and msg is
                    // shown.
                    if (result != null) {
                        // The popup is dismissed before the tip row hears of the result, so it is
                        // gone when the row reacts.
                        dismiss();
                        tipView.onLuckyDrawSuccess(result);
                    } else {
                        tvDraw.setEnabled(true);
                        SafeToast.show(activity, msg, Toast.LENGTH_SHORT);
                    }
                }
            });
        });
    }

    /** Runs when the popup is dismissed: stops listening to the tip row's countdown. */
    @Override
    protected void onStop() {
        super.onStop();
        // Without this the tip row would keep calling onTick on a dismissed popup's text view.
        tipView.removeCDListener(cdListener);
    }
}
