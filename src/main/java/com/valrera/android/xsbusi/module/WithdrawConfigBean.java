/*
 * Withdraw config: the tier list, tip bar texts and a level.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawConfigBean {
    public List<WithdrawItemV3> withdrawConfigs;
    public String[] tipBarList;
    public int level;
}
