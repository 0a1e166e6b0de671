/* Stand-in for Google Play Billing's Purchase, under the obfuscated names the SDK calls (a() account
 * identifiers, c() Google order id, d() product id, f() product ids, g() purchase state, i() purchase token)
 * and the readable ones. Only BillingClient.testSetPurchase (a test's own call) ever makes one; its original
 * JSON is made from its fields and its signature is a local, unsigned placeholder. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String orderId;
    private final String productId;
    private final int purchaseState;
    private final String purchaseToken;
    private final long purchaseTime = System.currentTimeMillis();
    /** Null until given, by the test hook or by the billing flow that delivers this purchase. */
    volatile AccountIdentifiers accountIdentifiers;

    Purchase(String orderId, String productId, int purchaseState, String purchaseToken,
             AccountIdentifiers accountIdentifiers) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = accountIdentifiers;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public AccountIdentifiers a() {
        return getAccountIdentifiers();
    }

    public String getOrderId() {
        return orderId;
    }

    public String c() {
        return getOrderId();
    }

    /** The SDK reads this as the product id (PreRegistrationSuccessTask). */
    public String d() {
        return productId;
    }

    public List<String> f() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public int g() {
        return getPurchaseState();
    }

    public String i() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("productId", productId)
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseState", purchaseState)
                    .put("purchaseToken", purchaseToken);
            if (accountIdentifiers != null) {
                json.put("obfuscatedAccountId", accountIdentifiers.a())
                        .put("obfuscatedProfileId", accountIdentifiers.b());
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSignature() {
        return "local-unsigned";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
