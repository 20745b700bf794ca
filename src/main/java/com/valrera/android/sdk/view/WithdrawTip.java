package com.valrera.android.sdk.view;

/**
 * One withdraw tip row: type 0 lucky draw, 1 draw now, 2 withdraw now; expiredTime in ms.
 */
public class WithdrawTip {
    public int type;
    public String value;
    public int pbMax;
    /**
     * A long, since millisecond times are far beyond the int range.
     */
    public long expiredTime;
}
