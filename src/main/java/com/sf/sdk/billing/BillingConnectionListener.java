/*
 * Receives BillingConnector's setup outcome: a ready client, or final failure.
 */
package com.sf.sdk.billing;

import com.android.billingclient.api.BillingClient;

public interface BillingConnectionListener {
    void onReady(BillingClient client);

    void onFailed2();
}
