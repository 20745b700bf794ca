package com.valrera.android.xsbusi.module;

public class RedPacketConfigV2 {
    public Data data;

    /**
     * Both fields are 0 when the answer does not carry them.
     */
    public static class Data {
        /** Gates up to this number use a full-screen video. */
        public int fullvideo;
        /** Seconds a full-screen video must play. */
        public int playTime;
    }
}
