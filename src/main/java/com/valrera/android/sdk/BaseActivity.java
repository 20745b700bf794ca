package com.valrera.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valrera.android.sdk.loading.AVLoadingIndicatorView;
import com.valrera.android.sdk.utils.SafeToast;

/**
 * Base of the withdraw screens: sets the layout, then initView and initData, and offers a loading overlay
 * and toasts.
 */
public abstract class BaseActivity extends Activity {
    private View loadingLayer;
    private AVLoadingIndicatorView loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView so subclasses can look up their views there. initData
        // runs after initView, with the views ready.
        setContentView(getLayoutResId());
        initView();
        initData();
    }

    protected abstract int getLayoutResId();

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * Lays the loading overlay over the content (made on first use) and fades its indicator in. It blocks
     * touches until hideLoading. Safe to call from any thread.
     */
    protected void showLoading() {
        runOnUiThread(() -> {
            if (loadingLayer == null) {
                ViewGroup content = findViewById(android.R.id.content);
                // Inflated against content only for its layout params; addView attaches it, and
                // only once.
                loadingLayer = LayoutInflater.from(this).inflate(R.layout.hy_layout_loading, content, false);
                loadingIndicator = loadingLayer.findViewById(R.id.loadingAvi);
                content.addView(loadingLayer);
            }
            // Brought to the front on every call, because views added to content after the first
            // call would otherwise cover it.
            loadingLayer.bringToFront();
            loadingLayer.setVisibility(View.VISIBLE);
            loadingIndicator.smoothToShow();
        });
    }

    /** Removes the loading overlay from view; safe to call from any thread and when no overlay is shown. */
    protected void hideLoading() {
        runOnUiThread(() -> {
            if (loadingLayer != null) {
                loadingIndicator.smoothToHide();
                // Only hidden, not removed, so the next showLoading reuses the same layer.
                loadingLayer.setVisibility(View.GONE);
            }
        });
    }

    protected void showToast(String msg) {
        SafeToast.show(this, msg, Toast.LENGTH_SHORT);
    }
}
