/*
 * Single-method callback that receives one value of type T.
 */
package com.sf.sdk.callback;

public interface Callback<T> {

    void accept(T object);
}
