package com.sf.sdk;

/**
 * Gets one result, with no separate failure path.
 */
public interface SFResultListener<T> {

    void onResult(T result);
}
