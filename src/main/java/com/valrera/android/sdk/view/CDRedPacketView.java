package com.valrera.android.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.utils.Utils;

public class CDRedPacketView extends FrameLayout {
    private TextView tvCDText;
    private boolean canClaim;
    private Handler handler = new Handler(Looper.getMainLooper());

    public CDRedPacketView(Context context) {
        super(context);
        initView();
    }

    public CDRedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CDRedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_cd_repacket, this);
        tvCDText = view.findViewById(R.id.cdText);
        tvCDText.setText("00:00");
        this.setOnClickListener((view1) -> {
            try {
                if (Utils.isFastClick()) {
                    return;
                }
                if (canClaim) {
                    ServiceManager.getService(RedPacketServiceV3.class)
                            .getWinRewardConfig(1, (result) -> post(() -> {
                                try {
                                    if (result != null && "0".equals(result.code)) {
                                        // The reward is requested only after the config call
                                        // returns code "0"; its configId feeds the claim, and a
                                        // successful claim restarts the ten-second cooldown.
                                        ServiceManager.getService(RedPacketServiceV3.class).getRedPacketReward(result.config.configId, true, (rewardResult) -> post(() -> {
                                            try {
                                                if (rewardResult != null && "0".equals(rewardResult.code)) {
                                                    startCountDown(10);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }));
                                    } else {
                                        // A null result is shown as still loading; any other
                                        // non-"0" code shows the server's own message.
                                        SafeToast.show(getContext(), result == null ? "红包配置正在加载中" : result.msg, Toast.LENGTH_LONG);
                                    }
                                } catch (Exception e) {
                                }
                            }));
                } else {
                    SafeToast.show(getContext(), "红包CD中", Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
            }
        });
        // The countdown starts as soon as the view is built, so a new view is never claimable
        // until the first ten seconds pass.
        startCountDown(10);
    }

    // Counts down one second per step; the packet becomes claimable at zero
    private void startCountDown(long cd) {
        // Only one chain runs: a restart drops the pending step of any earlier one.
        handler.removeCallbacksAndMessages(null);
        // Reaching zero is the only place canClaim turns true; every other step, and every fresh
        // countdown, sets it false so clicks during the wait only show the cooldown toast.
        if (cd == 0) {
            canClaim = true;
            tvCDText.setText("可领取");
        } else {
            canClaim = false;
            tvCDText.setText(Utils.getCountDownStr(cd));
            // Each step schedules the next on the main-thread handler, so a 10 count fires ten
            // delayed posts about one second apart; removing the callbacks halts the whole chain.
            handler.postDelayed(() -> startCountDown(cd - 1), 1000);
        }
    }

    /**
     * Pending countdown posts are dropped when this view leaves its window, so the chain stops
     * touching the view after that.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }
}
