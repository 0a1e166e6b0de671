package com.sf.sdk.model;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.json.JSONObject;

/**
 * A purchase record read from a Play purchase or back from its saved JSON.
 */
public class PurchaseRecord extends PurchaseRecord2 {

    public PurchaseRecord(Purchase purchase) {
        // The billing flow is given the SF order id and the SF user id as the account identifiers.
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        if (ids != null) {
            orderId = ids.a();
            userId = ids.b();
        }
        googleOrderId = purchase.getOrderId();
        purchaseToken = purchase.i();
        List<String> products = purchase.f();
        productId = products == null || products.isEmpty() ? null : products.get(0);
        purchaseTime = purchase.getPurchaseTime();
        receipt = purchase.getOriginalJson();
        signature = purchase.getSignature();
    }

    public PurchaseRecord(JSONObject obj) {
        userId = obj.optString("userId");
        orderId = obj.optString("orderId");
        googleOrderId = obj.optString("googleOrderId");
        purchaseToken = obj.optString("purchaseToken");
        productId = obj.optString("productId");
        purchaseTime = obj.optLong("purchaseTime");
        receipt = obj.optString("receipt");
        signature = obj.optString("signature");
        state = obj.optInt("state");
    }
}
