package com.valrera.android.xsbusi.gamemodule;

/**
 * Outcome of claiming a red packet, sent to the game as redpacket_got. The code is kept in its
 * decimal String form ("0" = claimed).
 */
public class RedPacketRewardResult {
    public String code;
    public String msg;
    public String configId;
    public int rewardType;
    public float amount;
    public int realSource;
    /**
     * No constructor sets huanChongStatus, so it stays false unless assigned afterwards.
     */
    public boolean huanChongStatus;

    public RedPacketRewardResult(int code, String msg, String configId, int rewardType, float amount) {
        // Without a realSource the result carries 0.
        this(code, msg, configId, rewardType, amount, 0);
    }

    public RedPacketRewardResult(int code, String msg, String configId, int rewardType, float amount, int realSource) {
        this.code = String.valueOf(code);
        this.msg = msg;
        this.configId = configId;
        this.rewardType = rewardType;
        this.amount = amount;
        this.realSource = realSource;
    }
}
