package com.valrera.android.xsbusi.module;

/**
 * One withdraw tier; type 1 = one-off tier limited by residue, 2 = normal tier.
 */
public class WithdrawItemV3 {
    public int id;
    public int type;
    /**
     * balance is kept as a String, not a parsed number.
     */
    public String balance;
    public String tipBar1;
    public int residue;
    public int daysUp;
    public int daysLogin;
    public int totalDdays;
    public int totalLevel;
}
