/*
 * Receives the fetched order after an owned purchase was consumed and runs OwnedOrderSuccessTask;
 * the order value is not read, so a null order takes the same path.
 */
package com.sf.sdk.googlepay;

import com.sf.sdk.SFResultListener;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.platform2.ThreadHelper;

class OwnedOrderResultListener implements SFResultListener<SFOrder> {
    final OwnedOrderConsumeListener consumeListener;

    OwnedOrderResultListener(OwnedOrderConsumeListener consumeListener) {
        this.consumeListener = consumeListener;
    }

    @Override
    public void onResult(SFOrder order) {
        ThreadHelper.runOnUiThread(new OwnedOrderSuccessTask(this));
    }
}
