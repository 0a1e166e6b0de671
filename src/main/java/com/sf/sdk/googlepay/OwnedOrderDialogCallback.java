package com.sf.sdk.googlepay;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.sf.sdk.dialog.MessageDialog;
import com.sf.sdk.log.Logger2;

/**
 * Handles the user's choice on the owned-order dialog. Confirm records and consumes the old
 * purchase. Cancel only logs; the pay that led here was already reported as failed.
 */
class OwnedOrderDialogCallback implements MessageDialog.PaymentDialogCallback {
    final GooglePayManager manager;
    final Purchase purchase;
    final String localOrderId;
    final Activity activity;

    OwnedOrderDialogCallback(GooglePayManager manager, Purchase purchase, String localOrderId, Activity activity) {
        this.manager = manager;
        this.purchase = purchase;
        this.localOrderId = localOrderId;
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        manager.recordAndConsume(purchase, new OwnedOrderConsumeListener(this));
    }

    @Override
    public void onCancel() {
        Logger2.warn("SFSDK", "Sdk check before pay canceled.");
    }
}
