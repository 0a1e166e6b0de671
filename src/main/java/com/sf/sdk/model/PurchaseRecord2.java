package com.sf.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved record of one Google purchase. The id is the purchase token, the key the payment handler
 * stores the record under. State: 1 recorded before consume, 2 sent to the server, 3 done.
 */
public abstract class PurchaseRecord2 {

    // The SF user id and SF order id the purchase was made with.
    protected String userId;
    protected String orderId;
    protected String googleOrderId;
    protected String purchaseToken;
    protected String productId;
    protected long purchaseTime;
    // The purchase's original JSON and its signature.
    protected String receipt;
    protected String signature;
    protected int state;

    public String getId() {
        return purchaseToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * A Play purchase carries only the product id.
     */
    public String getProductName() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.putOpt("userId", userId);
        obj.putOpt("orderId", orderId);
        obj.putOpt("googleOrderId", googleOrderId);
        obj.putOpt("purchaseToken", purchaseToken);
        obj.putOpt("productId", productId);
        obj.put("purchaseTime", purchaseTime);
        obj.putOpt("receipt", receipt);
        obj.putOpt("signature", signature);
        obj.put("state", state);
        return obj;
    }
}
