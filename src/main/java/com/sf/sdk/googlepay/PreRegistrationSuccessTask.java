/*
 * Finishes a restore after its purchase was consumed: it dismisses loading, notifies analytics of
 * a pre-registration with a PurchaseRecord built from the purchase, and passes the purchase's d()
 * value to onSuccess when a listener exists.
 */
package com.sf.sdk.googlepay;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.PurchaseRecord;

class PreRegistrationSuccessTask implements Runnable {
    final PreRegistrationListener listener;

    PreRegistrationSuccessTask(PreRegistrationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.manager.dismissLoading();

        //tracking for pre-registration.
        String productId = listener.purchase.d();

        Logger2.debug("SFSDK", "Pre-registration purchase: " + productId);

        final PurchaseRecord purchase = new PurchaseRecord(listener.purchase);

        AnalyticsManager.getInstance().notifyPreRegistration(purchase);

        if (listener.callback.listener != null) {
            listener.callback.listener.onSuccess(productId);
        }
    }
}
