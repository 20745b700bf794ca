/*
 * Withdraw answer body: a message and the balance in data.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawBeanV3 {
    public String msg;
    public Data data;

    public static class Data {
        public String balance;
    }
}
