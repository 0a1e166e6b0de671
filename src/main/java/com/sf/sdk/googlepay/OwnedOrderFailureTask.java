/*
 * Runs after an owned purchase could not be consumed: it dismisses the manager's loading indicator
 * and shows the owned-order-check-failed message on the dialog's activity.
 */
package com.sf.sdk.googlepay;

import com.sf.sdk.util.ResourceUtil;

class OwnedOrderFailureTask implements Runnable {
    final OwnedOrderConsumeListener consumeListener;

    OwnedOrderFailureTask(OwnedOrderConsumeListener consumeListener) {
        this.consumeListener = consumeListener;
    }

    @Override
    public void run() {
        consumeListener.callback.manager.dismissLoading();
        ResourceUtil.showMessage(consumeListener.callback.activity, "R.string.sf_owned_order_checked_failed");
    }
}
