/*
 * Dismisses the loading shown for the pre-pay check, then has the manager show the pending notice
 * or the recovery dialog for the owned purchase on the pay activity.
 */
package com.sf.sdk.googlepay;

import com.android.billingclient.api.Purchase;

class RecoverPurchaseTask implements Runnable {
    final PrePayCheckCallback callback;
    final Purchase purchase;

    RecoverPurchaseTask(PrePayCheckCallback callback, Purchase purchase) {
        this.callback = callback;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        callback.manager.dismissLoading();

        callback.manager.handleOwnedOrder(callback.activity, purchase);
    }
}
