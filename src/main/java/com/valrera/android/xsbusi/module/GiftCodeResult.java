/*
 * Gift code answer body with balance and amount strings in data.
 */
package com.valrera.android.xsbusi.module;

public class GiftCodeResult {
    public Data data;

    public static class Data {
        public String balance;
        public String amount;
    }
}
