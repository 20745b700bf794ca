/*
 * Gift code outcome; the int constructor keeps the code as its decimal string, e.g. 0 becomes "0".
 */
package com.valrera.android.xsbusi.module;

public class GiftCodeBean {
    public String code;
    public String msg;
    public String amount;

    public GiftCodeBean() {
    }

    public GiftCodeBean(int code, String msg) {
        this.code = String.valueOf(code);
        this.msg = msg;
    }
}
