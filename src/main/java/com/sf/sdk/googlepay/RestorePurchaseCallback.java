/*
 * Handles the owned in-app purchases for restorePurchase. The first purchase left by
 * filterValidPurchases is consumed, and PreRegistrationListener reports the outcome; with no valid
 * purchase, NoPreRegistrationTask reports failure 2001. Other valid purchases in the list are not
 * touched.
 */
package com.sf.sdk.googlepay;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.billing.BillingHelper;
import com.sf.sdk.callback.Callback;
import com.sf.sdk.platform2.ThreadHelper;

import java.util.List;

class RestorePurchaseCallback implements Callback<List<Purchase>> {
    final GooglePayManager manager;
    final SFRequestResultListener listener;

    RestorePurchaseCallback(GooglePayManager manager, SFRequestResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void accept(List<Purchase> purchases) {
        final List<Purchase> allPurchases = BillingHelper.filterValidPurchases(purchases);

        // A null or empty filtered list leaves lastPurchase null, which leads to the failure
        // branch below.
        Purchase lastPurchase = allPurchases == null || allPurchases.isEmpty() ? null : allPurchases.get(0);

        if (lastPurchase == null) {
            //Will trigger listener notify on failed in this task.
            ThreadHelper.runOnUiThread(new NoPreRegistrationTask(this));
            return;
        }

        //Consume purchase for restore.
        BillingHelper.consumePurchase(manager.billingWrapper.getClient(), lastPurchase, new PreRegistrationListener(this, lastPurchase));
    }
}
