/*
 * Runs after a consume succeeds: it tracks "consume_success" for the matching SDK order, then
 * completes the purchase for the caller's listener through the manager.
 */
package com.sf.sdk.googlepay;

import android.text.TextUtils;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.model.PurchaseRecord;

class ConsumeSuccessTask implements Runnable {
    final ConsumeResultListener consumeListener;

    ConsumeSuccessTask(ConsumeResultListener consumeListener) {
        this.consumeListener = consumeListener;
    }

    @Override
    public void run() {
        final String publicId = consumeListener.manager.getLocalOrderId(consumeListener.purchase);

        // Prefers processingOrder when its order ID equals the purchase's local order ID, and
        // otherwise looks the ID up in ordersById; with a null ID or no match no event is tracked,
        // but completePurchase below still runs.
        SFOrder order = consumeListener.manager.processingOrder != null &&
                (consumeListener.manager.processingOrder.getOrderResult() != null &&
                        TextUtils.equals(publicId, consumeListener.manager.processingOrder.getOrderResult().getOrderID()))
                ? consumeListener.manager.processingOrder
                : (publicId != null ? consumeListener.manager.ordersById.get(publicId) : null);

        if (order != null) {
            AnalyticsManager.getInstance().trackOrder("consume_success", order);
        }

        consumeListener.manager.completePurchase(new PurchaseRecord(consumeListener.purchase), consumeListener.listener);
    }
}
