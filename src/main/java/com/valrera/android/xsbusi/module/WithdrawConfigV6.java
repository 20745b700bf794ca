/*
 * Answer envelope whose data holds a WithdrawConfigV6Bean.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawConfigV6 {
    public WithdrawConfigV6Bean data;
}
