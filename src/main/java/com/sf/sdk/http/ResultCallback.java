package com.sf.sdk.http;

/**
 * Transport result of one HTTP exchange: the body of a 200 answer and how long the call took in
 * ms, or a failure after the last attempt.
 */
public interface ResultCallback {

    void onFailure();

    void onResponse(String body, long durationMs);
}
