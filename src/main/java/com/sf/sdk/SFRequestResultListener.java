package com.sf.sdk;

/**
 * Result of a request that carries data on success. onFailed has the same signature as in
 * SFRequestListener, so one class may implement both.
 */
public interface SFRequestResultListener<T> {

    void onSuccess(T data);

    void onFailed(int code, String message);
}
