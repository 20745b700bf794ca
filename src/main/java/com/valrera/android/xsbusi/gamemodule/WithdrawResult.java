package com.valrera.android.xsbusi.gamemodule;

/**
 * Outcome of a withdraw; code is the decimal String of the int code ("0" = success).
 */
public class WithdrawResult {
    public String code;
    public String msg;
    public boolean refresh;

    public WithdrawResult(int code, String msg, boolean refresh) {
        // For example, code 0 gives "0" and code 1001 gives "1001".
        this.code = String.valueOf(code);
        this.msg = msg;
        this.refresh = refresh;
    }
}
