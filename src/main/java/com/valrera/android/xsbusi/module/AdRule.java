package com.valrera.android.xsbusi.module;

/**
 * Forced-ad rule: times is an inclusive gate range (-1 = open end), rate the chances.
 */
public class AdRule {
    /**
     * For example, {3, -1} covers gate 3 and every gate after it.
     */
    public int[] times;
    public int[] rate;
}
