package com.valrera.android.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Full-screen transparent dialog: its layout (getLayoutId) draws the dimmed backdrop and the card, and
 * initWidget sets up the views once the layout is in place.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        // Translucent theme with no title, so the layout's own backdrop covers the whole screen.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set before initWidget, so its views can be found there.
        setContentView(getLayoutId());
        initWidget();
    }

    protected void initWidget() {
    }

    protected abstract int getLayoutId();
}
