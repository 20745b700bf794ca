/*
 * A full-size overlay that inflates a fixed layout into itself and starts its loading indicator
 * when constructed; dismiss fades it out and then detaches it from its parent.
 */
package com.valrera.android.sdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.loading.AVLoadingIndicatorView;

public class SplashLayer extends FrameLayout {
    private AVLoadingIndicatorView loadingView;

    public SplashLayer(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_black_view, this);
        loadingView = findViewById(R.id.avi);
        loadingView.smoothToShow();
    }

    public void dismiss() {
        loadingView.smoothToHide();
        // Alpha fades from 1 to 0 over 500 ms while the indicator hides. Removal waits for the
        // fade to end and is skipped if the layer has no parent by then.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        anim.setDuration(500);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewGroup parent = (ViewGroup)getParent();
                if (parent!=null)
                    parent.removeView(SplashLayer.this);
            }
        });
        anim.start();
    }
}
