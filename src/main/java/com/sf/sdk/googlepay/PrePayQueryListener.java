/*
 * Receives the product details for the pay being started. On success it dismisses loading and
 * launches the billing flow with the current user ID and processingOrder's order ID; on failure it
 * dismisses loading and reports the code and message as a pay failure.
 */
package com.sf.sdk.googlepay;

import com.android.billingclient.api.ProductDetails;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.billing.BillingHelper;

import java.util.List;

class PrePayQueryListener implements SFRequestResultListener<List<ProductDetails>> {
    final PrePayCheckCallback callback;

    PrePayQueryListener(PrePayCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(List<ProductDetails> details) {
        this.callback.manager.dismissLoading();

        // Only the first entry is used, since the query was made for a single product ID.
        final ProductDetails productDetails = details.get(0);

        final String userId = callback.manager.getCurrentUserId();

        // processingOrder must be set here; the order ID is null when it has no order result.
        final String orderId = callback.manager.processingOrder.getOrderResult() == null ? null : callback.manager.processingOrder.getOrderResult().getOrderID();

        //launch purchase flow in UI
        BillingHelper.launchBillingFlow(callback.manager.billingWrapper.getClient(), callback.activity, userId, orderId, productDetails);
    }

    @Override
    public void onFailed(int buyResult, String errorMessage) {
        this.callback.manager.dismissLoading();
        this.callback.manager.notifyPayFailed(buyResult, errorMessage);
    }
}
