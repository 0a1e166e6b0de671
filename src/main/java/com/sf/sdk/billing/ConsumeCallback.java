/*
 * Handles the result of one consume request. On a retryable failure it issues the next attempt
 * with an incremented retry count, so a purchase gets at most four attempts before the listener is
 * told.
 */
package com.sf.sdk.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.log.Logger2;

class ConsumeCallback implements ConsumeResponseListener {
    final String productId;
    final String orderId;
    final SFRequestResultListener listener;
    /**
     * Attempt number of the request this callback answers; 0 for the first.
     */
    final int retryCount;
    final BillingClient client;
    final Purchase purchase;

    ConsumeCallback(String productId, String orderId,
                    SFRequestResultListener listener, int retryCount,
                    BillingClient client, Purchase purchase) {
        this.productId = productId;
        this.orderId = orderId;
        this.listener = listener;
        this.retryCount = retryCount;
        this.client = client;
        this.purchase = purchase;
    }

    @Override
    public void onConsumeResponse(BillingResult response, String purchaseToken) {
        int code = response.b();

        Logger2.debug("SFSDK", "Google BillingClient consume purchase result. purchaseToken:" + purchaseToken);

        if (code == 0) {
            Logger2.info("SFSDK",
                    "Google BillingClient consume purchase successfully. productId:" + productId + ", orderId:" + orderId);

            if (listener != null) {
                // On success the listener receives the purchase token, not the product or order
                // id.
                listener.onSuccess(purchaseToken);
            }
        } else {
            String message = response.a();
            Logger2.error("SFSDK", "Google BillingClient consume purchase failed. code:" + code + ", message:" + message + ", purchaseToken:" + purchaseToken);

            // Trace: failed attempts with retryCount 0, 1 and 2 and a retryable code each start
            // another attempt. A failure at 3, or any non-retryable code, goes to the listener.
            // While a retry is pending, the listener hears nothing.
            if (retryCount < 3 && BillingHelper.isRetryable(code)) {
                // Code 8: re-query owned purchases and retry with the matching one.
                if (code == 8) {
                    BillingHelper.queryPurchases(client, "inapp",
                            new ConsumeRetryCallback(this, code, response));
                } else {
                    BillingHelper.consumePurchaseWithRetry(client, purchase, listener,
                            retryCount + 1);
                }
            } else if (listener != null) {
                int mapped = BillingHelper.mapResponseCode(code);

                // The listener gets the mapped SDK code while the message carries the raw code;
                // for example, raw 6 gives 2010 with "[onConsumeResponse(6)".
                listener.onFailed(mapped, "[onConsumeResponse(" + code + ")" + response.a());
            }
        }
    }
}
