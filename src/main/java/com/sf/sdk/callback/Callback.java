package com.sf.sdk.callback;

public interface Callback {

    /**
     * The argument is untyped, so implementations must cast it to whatever type the caller passes.
     */
    void accept(Object object);
}
