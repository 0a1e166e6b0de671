/*
 * Runs on the owned in-app purchases before a new pay. If the current user already owns a purchase
 * of the same product with a local order ID, the pay is reported failed with 2011 and
 * RecoverPurchaseTask offers to recover it. Otherwise the product's details are queried and
 * PrePayQueryListener launches billing.
 */
package com.sf.sdk.googlepay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.billing.BillingHelper;
import com.sf.sdk.callback.Callback;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.platform2.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

class PrePayCheckCallback implements Callback<List<Purchase>> {
    final GooglePayManager manager;
    final String productId;
    final Activity activity;

    PrePayCheckCallback(GooglePayManager manager, String productId, Activity activity) {
        this.manager = manager;
        this.productId = productId;
        this.activity = activity;
    }

    @Override
    public void accept(List<Purchase> purchases) {
        final List<Purchase> allPurchases = BillingHelper.filterPurchases(purchases, manager.getCurrentUserId(), productId);

        // Only the first matching purchase is checked; a null or empty filtered list counts as no
        // old purchase.
        Purchase lastPurchase = allPurchases == null || allPurchases.isEmpty() ? null : allPurchases.get(0);

        final String lastPurchaseOrderId = lastPurchase == null ? null : manager.getLocalOrderId(lastPurchase);

        // An empty local order ID also counts as none, so billing goes ahead for such a purchase.
        if (lastPurchaseOrderId != null && !TextUtils.isEmpty(lastPurchaseOrderId)) {
            //Check last paying order completed firstly;
            manager.notifyPayFailed(2011, null);
            final Purchase _lastPurchase = lastPurchase;

            ThreadHelper.runOnUiThread(new RecoverPurchaseTask(this, _lastPurchase));

            return;
        }

        Logger2.debug("SFSDK", "Sdk check before pay: no history unconsumed purchase order.");

        final List<String> productIds = new ArrayList<>();
        productIds.add(productId);

        BillingHelper.queryProductDetails(manager.billingWrapper.getClient(), productIds, new PrePayQueryListener(this));
    }
}
