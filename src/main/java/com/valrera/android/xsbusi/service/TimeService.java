package com.valrera.android.xsbusi.service;

/**
 * The current time in ms, corrected by the Date header of the game server's last answer.
 */
public class TimeService {
    /**
     * Volatile because the network answer writes it and any thread may read it; 0 until the first
     * answer arrives.
     */
    private volatile long offset;

    public long getCurrentTime() {
        return System.currentTimeMillis() + offset;
    }

    /** Called by BaseService with the server's HTTP Date header (ms). */
    public void onServerTime(long serverTime) {
        // Positive when the server clock runs ahead: server 10_000 against local 9_000 gives an
        // offset of 1000.
        offset = serverTime - System.currentTimeMillis();
    }
}
