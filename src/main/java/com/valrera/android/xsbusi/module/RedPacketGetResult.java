/*
 * Answer body carrying an amount and a balance, both as strings.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketGetResult {
    public Data data;

    public static class Data {
        public String amount;
        public String balance;
    }
}
