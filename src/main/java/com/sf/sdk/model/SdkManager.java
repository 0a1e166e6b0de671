package com.sf.sdk.model;

/**
 * The server clock as the SDK last saw it, and the device clock corrected by it.
 */
public class SdkManager {

    private static final SdkManager instance = new SdkManager();

    private volatile long serverTime;
    private volatile long offset;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * The last server time, in ms, that a response carried; 0 before any.
     */
    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * The server stamped its time about half way through the request, so half the duration is
     * added before the offset to the device clock is taken.
     */
    public void syncServerTime(long serverMillis, long durationMs) {
        offset = serverMillis + durationMs / 2 - System.currentTimeMillis();
    }

    /**
     * Now, in ms, on the server's clock.
     */
    public long getCurrentTime() {
        return System.currentTimeMillis() + offset;
    }
}
