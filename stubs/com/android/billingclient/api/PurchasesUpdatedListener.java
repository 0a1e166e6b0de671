/* Stand-in for Google Play Billing's PurchasesUpdatedListener: the purchase results of a billing flow. */
package com.android.billingclient.api;

public interface PurchasesUpdatedListener extends t {
}
