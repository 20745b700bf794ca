/*
 * Static helpers: lenient number parsing that turns bad input or null into zero, dp-to-pixel
 * conversion, a process-wide fast-click guard, calendar-day comparison, countdown formatting and
 * two-decimal rounding.
 */
package com.valrera.android.xsbusi.utils;

import android.content.Context;
import android.os.SystemClock;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

public class Utils {
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Shared by every caller of isFastClick, so an accepted click anywhere blocks clicks
     * everywhere for 500 ms; 0 means no click has been accepted yet.
     */
    private static long lastClickTime;

    /** The number in s, or 0 when s is not a number. */
    public static float getFloatValue(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static double getDoubleValue(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    public static int getIntValue(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getLongValue(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** True for a click within 500 ms of the last accepted one. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isSameDay(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(t2);
        // Both calendars use the device's default time zone, so one pair of times can fall on one
        // day in one zone and on two days in another.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** Seconds as "mm:ss". */
    public static String getCountDownStr(long seconds) {
        // Minutes do not wrap into hours: 3725 seconds gives 62 and 5, shown as "62:05".
        long min = seconds / 60;
        long second = seconds % 60;
        return (min < 10 ? "0" + min : (min + "")) + ":" + (second < 10 ? "0" + second : (second + ""));
    }

    /** Rounds to 2 decimals. */
    public static float formatFloatValue(float v) {
        // Going through Float.toString rounds the printed decimal rather than the binary value, so
        // 1.005f becomes 1.01 rather than 1.00.
        return new BigDecimal(Float.toString(v)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }
}
