/*
 * Withdraw records with the code and message of their answer.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawRecordList {
    public String code;
    public String msg;
    public List<WithdrawRecord> data;
}
