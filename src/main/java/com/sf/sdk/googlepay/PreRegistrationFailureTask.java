/*
 * Reports a failed consume during restore: it dismisses loading and, when the restore caller gave
 * a listener, passes the code and message on; with no listener only loading is dismissed.
 */
package com.sf.sdk.googlepay;

class PreRegistrationFailureTask implements Runnable {
    final PreRegistrationListener listener;
    final int code;
    final String message;

    PreRegistrationFailureTask(PreRegistrationListener listener, int code, String message) {
        this.listener = listener;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        listener.callback.manager.dismissLoading();

        if (listener.callback.listener != null) {
            listener.callback.listener.onFailed(code, message);
        }
    }
}
