package com.valrera.android.xsbusi.module;

import java.util.UUID;

/**
 * One red packet offered to the game; each instance gets its own configId.
 */
public class RedPacketRewardConfig {
    /**
     * Set to a random UUID at construction, so two instances differ unless one is given the
     * other's id.
     */
    public String configId = UUID.randomUUID().toString();
    public int realSource;
    public int source;
    public float value;
    public int type;
    public boolean antiMode;
    public boolean hasExtraRewardv2;
    public boolean isFullVideo;
    public int times;
    public int index;
    public String uwAmount;
    public boolean hasWithdrawPop;
    public boolean isMoveDown;
    public boolean showRedUI;
    public int nextLevelTitleCount;
    public int level;
    public boolean huanChongStatus;
}
