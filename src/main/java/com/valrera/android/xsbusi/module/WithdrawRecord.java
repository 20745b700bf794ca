/*
 * One withdraw record: status, info, date, amount and message.
 */
package com.valrera.android.xsbusi.module;

public class WithdrawRecord {
    public int status;
    public String info;
    public String date;
    public String amount;
    public String msg;
}
