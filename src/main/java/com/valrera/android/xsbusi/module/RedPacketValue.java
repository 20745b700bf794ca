/*
 * Red packet value answer: an amount string plus anti and video tags, level counts and
 * huanChongStatus in data.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketValue {
    public Data data;

    public static class Data {
        public String amount;
        public int antiTag;
        public int videoMultipleTag;
        public int nextLevelTitleCount;
        public int level;
        public boolean huanChongStatus;
    }
}
