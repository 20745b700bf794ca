package com.valrera.android.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Full-screen transparent dialog over an activity. On show, the part returned by getContentView (the card)
 * pops in: it grows from 60% to full size while fading in.
 */
public abstract class BaseInterView extends Dialog {

    public BaseInterView(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Must be non-null once the dialog is shown, because show animates it.
     */
    public abstract View getContentView();

    @Override
    public void show() {
        // The start values are set after super.show. The card then goes from scale 0.6 to 1 and
        // alpha 0 to 1 over 300 ms, and the overshoot takes the scale briefly past 1.
        super.show();
        View content = getContentView();
        content.setScaleX(0.6f);
        content.setScaleY(0.6f);
        content.setAlpha(0f);
        content.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(300)
                .setInterpolator(new OvershootInterpolator()).start();
    }
}
