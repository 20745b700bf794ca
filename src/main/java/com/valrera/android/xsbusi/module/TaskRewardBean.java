/*
 * Task reward answer; unlike the other answer bodies here, its data keeps amount and balance
 * private behind getters and setters.
 */
package com.valrera.android.xsbusi.module;

public class TaskRewardBean {
    public Data data;

    public static class Data {
        private String amount;
        private String balance;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }
    }
}
