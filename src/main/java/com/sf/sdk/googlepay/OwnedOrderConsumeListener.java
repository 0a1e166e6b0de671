/*
 * Result of consuming an old owned purchase that the user confirmed in the owned-order dialog. On
 * success it fetches that order for the current user, and OwnedOrderResultListener then completes
 * the payment; on failure it runs OwnedOrderFailureTask through ThreadHelper.runOnUiThread.
 */
package com.sf.sdk.googlepay;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.model.ConsumeResult;

class OwnedOrderConsumeListener implements SFRequestResultListener<ConsumeResult> {
    final OwnedOrderDialogCallback callback;

    OwnedOrderConsumeListener(OwnedOrderDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(ConsumeResult result) {
        Logger2.debug("SFSDK", "Sdk check before pay success, the last payment complete. orderId:" + callback.localOrderId);

        final String userId = callback.manager.getCurrentUserId();
        callback.manager.fetchOrder(userId, callback.localOrderId, new OwnedOrderResultListener(this));
    }

    @Override
    public void onFailed(int resultCode, String reason) {
        Logger2.debug("SFSDK", "Sdk check before pay failed, the last payment complete failed, orderId:" + callback.localOrderId);

        ThreadHelper.runOnUiThread(new OwnedOrderFailureTask(this));
    }
}
