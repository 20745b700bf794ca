/*
 * Dialog fragment that only supplies its layout resource; convertView binds nothing, so the layout
 * is shown as inflated.
 */
package com.valrera.android.fragment;

import com.evvirex.android.yyjn.R;

public class WithdrawTargetFragment extends BaseDialogFragment {
    @Override
    public int intLayoutId() {
        return R.layout.hy_fragment_witdraw_target;
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialogFragment dialog) {
    }
}
