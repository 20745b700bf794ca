/*
 * Answer envelope whose data holds a WithdrawConfigBean.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawConfigV3 {
    public WithdrawConfigBean data;
}
