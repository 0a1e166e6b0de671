package com.sf.sdk.model;

/**
 * The server's answer to completing or checking an order. Check state: 1 verified and complete,
 * 2 not yet (kept for a retry), 3 unknown or failed.
 */
public class ConsumeResult {

    private final int checkState;

    public ConsumeResult(int checkState) {
        this.checkState = checkState;
    }

    public int getCheckState() {
        return checkState;
    }
}
