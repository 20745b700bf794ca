/*
 * Dialog that shows the current user's avatar and name from XSSdk and closes when the confirm
 * image is tapped.
 */
package com.valrera.android.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.XSSdk;

public class WithdrawInfoDialog extends BaseDialog {

    private final Context context;

    public WithdrawInfoDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        ImageView iv_user_icon = findViewById(R.id.iv_user_icon);
        // If the avatar fails to load, Glide shows the app icon instead.
        Glide.with(context).load(XSSdk.getUserIcon())
                .error(R.mipmap.app_icon).into(iv_user_icon);

        TextView tv_user_name = findViewById(R.id.tv_user_name);
        // A null or empty name falls back to the fixed 账户名称 label.
        tv_user_name.setText(!TextUtils.isEmpty(XSSdk.getUserName()) ? XSSdk.getUserName() : "账户名称");

        findViewById(R.id.iv_confirm).setOnClickListener(v -> dismiss());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hy_dialog_withdraw_info;
    }
}
