package com.sf.sdk.model;

import android.os.SystemClock;

/**
 * Measures how long the app stays in the background. Timing starts when it is created.
 */
public class BackgroundTimer {

    private final long startTime;

    public BackgroundTimer() {
        startTime = SystemClock.elapsedRealtime();
    }

    public long getElapsedMillis() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
