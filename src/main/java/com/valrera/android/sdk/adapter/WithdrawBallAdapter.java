/*
 * Binds withdraw config entries to rows showing the balance in yuan and a count badge. Rows with
 * no residue left get the "over" backgrounds, and the row at the stored position gets the selected
 * art. Taps report the row position to the registered callback.
 */
package com.valrera.android.sdk.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.module.WithdrawConfigV6Bean;

public class WithdrawBallAdapter extends BaseAdapter<WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs> {
    /**
     * Starts at 0, so the first row is drawn selected by default; the value is read only during
     * binding.
     */
    private int currentPosition;
    private OnWithdrawBallCallback callback;

    public WithdrawBallAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    protected void bindData(BaseViewHolder holder, WithdrawConfigV6Bean.XiGuaExplainV3.WithdrawConfigs obj, int position) {
        TextView tvAmount = holder.getTextView(R.id.tv_amount);
        tvAmount.setText(obj.balance + "元");

        TextView tvTip = holder.getTextView(R.id.tv_tip);
        tvTip.setText(obj.spTotalGates + "个");

        // Unlike the amount adapter, the tip is always visible here. For example, residue 0 on an
        // unselected row gives zs_ic_nw_over with the tip2 badge.
        if (obj.residue > 0) {
            tvAmount.setBackgroundResource(currentPosition == position ? R.mipmap.zs_ic_nw_select : R.mipmap.zs_ic_nw_unselect);
            tvTip.setBackgroundResource(R.mipmap.zs_ic_nw_tip);
        } else {
            tvAmount.setBackgroundResource(currentPosition == position ? R.mipmap.zs_ic_nw_select_over : R.mipmap.zs_ic_nw_over);
            tvTip.setBackgroundResource(R.mipmap.zs_ic_nw_tip2);
        }

        // The position is captured at bind time, so the tap reports the index the row had when
        // last bound.
        holder.itemView.setOnClickListener(v -> {
            callback.onBallItem(position);
        });
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public interface OnWithdrawBallCallback {
        void onBallItem(int position);
    }

    public void setOnWithdrawBallCallback(OnWithdrawBallCallback callback) {
        this.callback = callback;
    }
}
