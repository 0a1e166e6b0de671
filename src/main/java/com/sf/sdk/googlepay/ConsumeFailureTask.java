/*
 * Runnable that reports a failed consume: it dismisses the manager's loading indicator, then
 * passes the code and message to the listener that ConsumeResultListener was given.
 */
package com.sf.sdk.googlepay;

class ConsumeFailureTask implements Runnable {
    final ConsumeResultListener consumeListener;
    final int code;
    final String message;

    ConsumeFailureTask(ConsumeResultListener consumeListener, int code, String message) {
        this.consumeListener = consumeListener;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        consumeListener.manager.dismissLoading();
        consumeListener.listener.onFailed(code, message);
    }
}
