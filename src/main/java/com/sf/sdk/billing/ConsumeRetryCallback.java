/*
 * Receives a fresh list of owned purchases and re-consumes the entries whose order id matches the
 * purchase that failed, or reports failure when none matches.
 */
package com.sf.sdk.billing;

import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.sf.sdk.callback.Callback;

import java.util.List;

class ConsumeRetryCallback implements Callback {

    final ConsumeCallback consumeCallback;
    final int code;
    final BillingResult result;

    ConsumeRetryCallback(ConsumeCallback consumeCallback, int code,
                         BillingResult result) {
        this.consumeCallback = consumeCallback;
        this.code = code;
        this.result = result;
    }

    public void handlePurchases(List purchases) {
        boolean found = false;

        // Every match starts its own consume at the next retry count; TextUtils.equals also treats
        // two null order ids as a match.
        for (Purchase each : (List<Purchase>) purchases) {
            String orderId = each.c();
            if (TextUtils.equals(consumeCallback.purchase.c(), orderId)) {
                BillingHelper.consumePurchaseWithRetry(consumeCallback.client, each,
                        consumeCallback.listener, consumeCallback.retryCount + 1);
                found = true;
            }
        }

        // When nothing matches, including the empty list sent after a failed query, the listener
        // gets -1 with the original response code in the message.
        if (!found && consumeCallback.listener != null) {
            consumeCallback.listener.onFailed(-1, "[onConsumeResponse(" + code + ")" + result.a());
        }
    }

    @Override
    public void accept(Object object) {
        handlePurchases((List) object);
    }
}
