/*
 * Binds withdrawal amount items to rows. Each row shows the balance with a yuan suffix, and its
 * backgrounds depend on the item's type, its remaining count and whether it is the selected row.
 * Taps report the row position through an optional callback. setCurrentPosition only stores the
 * selection, which rows show the next time they are bound.
 */
package com.valrera.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.module.WithdrawItemV3;

public class WithdrawAmountAdapter extends BaseAdapter<WithdrawItemV3> {
    /**
     * Defaults to 0, so the first row is drawn as selected until another position is set.
     */
    private int currentPosition;
    private OnWithdrawAmountCallback callback;

    public WithdrawAmountAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    protected void bindData(BaseViewHolder holder, WithdrawItemV3 obj, int position) {
        TextView tvAmount = holder.getTextView(R.id.tv_amount);
        tvAmount.setText(obj.balance + "元");

        TextView tvTip = holder.getTextView(R.id.tv_tip);
        // Only type 1 shows the tip. For example, a selected type-1 item with residue 0 gets
        // zs_ic_nw_select_over plus the tip2 badge.
        if (obj.type == 1) {
            tvTip.setVisibility(View.VISIBLE);
            if (obj.residue > 0) {
                tvTip.setBackgroundResource(R.mipmap.zs_ic_nw_tip);
                tvAmount.setBackgroundResource(currentPosition == position ? R.mipmap.zs_ic_nw_select : R.mipmap.zs_ic_nw_unselect);
            } else {
                tvTip.setBackgroundResource(R.mipmap.zs_ic_nw_tip2);
                tvAmount.setBackgroundResource(currentPosition == position ? R.mipmap.zs_ic_nw_select_over : R.mipmap.zs_ic_nw_over);
            }
        } else {
            // INVISIBLE rather than GONE keeps the tip's space in the row layout.
            tvTip.setVisibility(View.INVISIBLE);
            tvAmount.setBackgroundResource(currentPosition == position ? R.mipmap.zs_ic_nw_select : R.mipmap.zs_ic_nw_unselect);
        }

        // The listener captures the position passed to this bind, so it reports the row's index as
        // of its last binding.
        holder.itemView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAmountItem(position);
            }
        });
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public interface OnWithdrawAmountCallback {
        void onAmountItem(int position);
    }

    public void setOnWithdrawAmountCallback(OnWithdrawAmountCallback callback) {
        this.callback = callback;
    }
}
