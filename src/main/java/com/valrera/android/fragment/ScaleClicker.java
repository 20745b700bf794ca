/*
 * Makes a view play a short shrink-and-grow animation on each accepted click, and passes the click
 * to the given listener only when that animation ends. setView builds a throwaway instance that
 * installs its own click listener. Clicks for which Utils.isFastClick returns true are dropped.
 * Each remaining click restarts the animation set held in the instance.
 */
package com.valrera.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.valrera.android.xsbusi.utils.Utils;

/**
 * Describe: 点击按钮带缩放动画的控件
 */
public class ScaleClicker {
    private View view;
    /**
     * 创建属性动画
     */
    AnimatorSet animatorSet;
    private View.OnClickListener onClickListener;

    /**
     * The instance has no other reference; it stays alive through the anonymous listener it
     * installs, which holds the outer object.
     */
    public static void setView(View view, View.OnClickListener onClickListener) {
        new ScaleClicker(view, onClickListener).setClickListener();
    }

    private ScaleClicker(View v, View.OnClickListener onClick) {
        view = v;
        onClickListener = onClick;
    }

    private void setClickListener() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Utils.isFastClick()) {
                    showScaleAnim();
                }
            }
        });
    }

    private void showScaleAnim() {
        // A new click cancels a set that is still running. Cancelling an Android animator also
        // calls its end listener, so the earlier click is still delivered.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        // Both scales run from 0.9 to 1 over 200 ms, so the view drops to 90% size and eases back
        // to full size.
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The click is delivered only after the animation finishes, about 200 ms after the
                // tap.
                onClickListener.onClick(view);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }
}
