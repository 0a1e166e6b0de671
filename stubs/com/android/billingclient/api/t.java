/* Stand-in for Google Play Billing's obfuscated `t`, the supertype of PurchasesUpdatedListener that
 * BillingClient.Builder.d(..) takes. */
package com.android.billingclient.api;

import java.util.List;

public interface t {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
