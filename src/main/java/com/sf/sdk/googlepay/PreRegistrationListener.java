/*
 * Consume result for the purchase chosen by RestorePurchaseCallback; both outcomes go to
 * ThreadHelper.runOnUiThread, success as PreRegistrationSuccessTask and failure as
 * PreRegistrationFailureTask with the code and message. The productId argument of onSuccess is not
 * used.
 */
package com.sf.sdk.googlepay;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.platform2.ThreadHelper;

class PreRegistrationListener implements SFRequestResultListener<String> {
    final RestorePurchaseCallback callback;
    final Purchase purchase;

    PreRegistrationListener(RestorePurchaseCallback callback, Purchase purchase) {
        this.callback = callback;
        this.purchase = purchase;
    }

    @Override
    public void onSuccess(String productId) {
        ThreadHelper.runOnUiThread(new PreRegistrationSuccessTask(this));
    }

    @Override
    public void onFailed(int code, String msg) {
        ThreadHelper.runOnUiThread(new PreRegistrationFailureTask(this, code, msg));
    }
}
