package com.valrera.android.sdk.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: three white dots that pulse one after another while the view is shown.
 */
public class AVLoadingIndicatorView extends View {
    private static final long FADE_MS = 300;
    private static final long PULSE_MS = 750;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** Makes the view visible and fades it in from where it is. */
    public void smoothToShow() {
        // Cancelling stops a running fade-out, so its end action cannot set GONE after the view is
        // shown again.
        animate().cancel();
        if (getVisibility() != VISIBLE) {
            // Starts from 0 only when hidden; a view that is already visible fades in from its
            // current alpha.
            setAlpha(0f);
            setVisibility(VISIBLE);
        }
        animate().alpha(1f).setDuration(FADE_MS).start();
    }

    /** Fades the view out, then hides it (GONE); a smoothToShow before the end keeps it shown. */
    public void smoothToHide() {
        animate().cancel();
        animate().alpha(0f).setDuration(FADE_MS).withEndAction(() -> setVisibility(GONE)).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 48dp square, e.g. 144px at density 3. resolveSize lets the parent's spec
        // override it.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Three dots with half a dot of space between them.
        float radius = Math.min(width / 4f, height) / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The dots span 8 radii: three diameters plus two gaps of one radius each, e.g. radius 10
        // gives a row 80 wide, centred in the padded width.
        float startX = getPaddingLeft() + (width - radius * 8f) / 2f + radius;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // Each dot lags the one before it by PULSE_MS/6 = 125 ms. phase runs from 0 to 1 over
            // each 750 ms cycle.
            float phase = ((now - i * PULSE_MS / 6) % PULSE_MS) / (float) PULSE_MS;
            // Scale is 1 at phase 0 and 1 and drops to 0.4 at phase 0.5, e.g. phase 0.25 gives
            // about 0.82.
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.cos(Math.PI * phase));
            canvas.drawCircle(startX + i * radius * 3f, cy, radius * scale, paint);
        }
        // Redraws every frame while drawn; no separate animator drives the pulse.
        postInvalidateOnAnimation();
    }
}
