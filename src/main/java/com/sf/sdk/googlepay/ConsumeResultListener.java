/*
 * Receives the result of consuming a purchase started by GooglePayManager.recordAndConsume and
 * hands it to ThreadHelper.runOnUiThread: success runs ConsumeSuccessTask, and failure runs
 * ConsumeFailureTask with the code and reason. The manager, the purchase and the caller's listener
 * are kept so those tasks can reach them.
 */
package com.sf.sdk.googlepay;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.platform2.ThreadHelper;

class ConsumeResultListener implements SFRequestResultListener<String> {
    final GooglePayManager manager;
    final Purchase purchase;
    final SFRequestResultListener listener;

    ConsumeResultListener(GooglePayManager manager, Purchase purchase, SFRequestResultListener listener) {
        this.manager = manager;
        this.purchase = purchase;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String orderId) {
        ThreadHelper.runOnUiThread(new ConsumeSuccessTask(this));
    }

    @Override
    public void onFailed(int resultCode, String reason) {
        ThreadHelper.runOnUiThread(new ConsumeFailureTask(this, resultCode, reason));
    }
}
