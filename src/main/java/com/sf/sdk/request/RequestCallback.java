package com.sf.sdk.request;

/**
 * Result of an SDK server call, already turned into the caller's type.
 */
public interface RequestCallback<T> {

    void onSuccess(T data);

    void onFailed(int code, String message);
}
