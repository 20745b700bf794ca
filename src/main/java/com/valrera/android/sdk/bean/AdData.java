package com.valrera.android.sdk.bean;

/**
 * One ad request: what the caller wants shown (type, source, cooldown flag) and what the mediation
 * manager learned while showing it (ad source id, bidding price, completion).
 */
public class AdData {
    private String id;
    private String source;
    private String type;
    private boolean cdIgnor;
    private boolean redPacket;
    private String adSourceId;
    private String bidding;
    private boolean complete;

    public void setId(String id) {
        this.id = id;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * "full_video" or "reward_video".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * True when the request skips the ad cooldown check.
     */
    public boolean isCdIgnor() {
        return cdIgnor;
    }

    public void setCdIgnor(boolean cdIgnor) {
        this.cdIgnor = cdIgnor;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }

    /**
     * Null until the mediation manager fills it in while showing the ad.
     */
    public String getAdSourceId() {
        return adSourceId;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    /**
     * Stored as text, just as it is given; nothing here parses or checks it.
     */
    public void setBidding(String bidding) {
        this.bidding = bidding;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
