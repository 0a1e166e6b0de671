package com.sf.sdk;

/**
 * Result of a request that carries no data.
 */
public interface SFRequestListener {

    void onSuccess();

    void onFailed(int code, String message);
}
