/*
 * Finishes recovering an owned purchase: it completes the payment under the purchase's local order
 * ID, then shows the owned-order-checked message on the activity that opened the dialog.
 */
package com.sf.sdk.googlepay;

import com.sf.sdk.util.ResourceUtil;

class OwnedOrderSuccessTask implements Runnable {
    final OwnedOrderResultListener resultListener;

    OwnedOrderSuccessTask(OwnedOrderResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        OwnedOrderDialogCallback callback = resultListener.consumeListener.callback;

        callback.manager.completePayment(callback.manager.getLocalOrderId(callback.purchase), true);
        //Tell the user that the last order was checked.
        ResourceUtil.showMessage(resultListener.consumeListener.callback.activity, "R.string.sf_owned_order_checked");
    }
}
