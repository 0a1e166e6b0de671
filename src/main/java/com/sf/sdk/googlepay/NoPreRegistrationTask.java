/*
 * Runs when restore finds no valid purchase: it dismisses loading and, if a listener was given,
 * reports error 2001 with the resolved no-pre-registration message string.
 */
package com.sf.sdk.googlepay;

class NoPreRegistrationTask implements Runnable {
    final RestorePurchaseCallback callback;

    NoPreRegistrationTask(RestorePurchaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.manager.dismissLoading();

        if (callback.listener != null) {
            String message = callback.manager.resolveString("R.string.sf_error_google_billing_no_pre_registration");

            callback.listener.onFailed(2001, message);
        }
    }
}
