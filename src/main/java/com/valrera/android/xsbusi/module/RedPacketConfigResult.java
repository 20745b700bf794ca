package com.valrera.android.xsbusi.module;

/**
 * Answer to a red packet config request; code is the decimal String of the int code ("0" = ok).
 */
public class RedPacketConfigResult {
    public String code;
    public String msg;
    public RedPacketRewardConfig config;

    public RedPacketConfigResult(int code, String msg, RedPacketRewardConfig config) {
        // For example, code 0 stores "0"; config is kept as given, whatever the code.
        this.code = String.valueOf(code);
        this.msg = msg;
        this.config = config;
    }
}
