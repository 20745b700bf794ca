/*
 * Task reward outcome; code, message and amount are kept as given, with no int conversion.
 */
package com.valrera.android.xsbusi.module;

public class TaskRewardResult {
    public String code;
    public String msg;
    public String amount;

    public TaskRewardResult(String code, String msg, String amount) {
        this.code = code;
        this.msg = msg;
        this.amount = amount;
    }
}
