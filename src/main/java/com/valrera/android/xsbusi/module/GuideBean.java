/*
 * Guide state: a phase number and two string values.
 */
package com.valrera.android.xsbusi.module;

public class GuideBean {
    public int phase;
    public String firstValue;
    public String secondValue;
}
