package com.sf.sdk.data;

import java.io.Serializable;

/**
 * The server's answer to an order: its order id, the game's product id and the store's real
 * product id. Serialized with SFOrder.
 */
public class SFOrderResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private String orderID;
    private String productID;
    private String realProductID;
    private String orderResult;

    public SFOrderResult() {
    }

    public String getOrderID() {
        return orderID;
    }

    public String getProductID() {
        return productID;
    }

    public String getRealProductID() {
        return realProductID;
    }

    public String getOrderResult() {
        return orderResult;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setRealProductID(String realProductID) {
        this.realProductID = realProductID;
    }

    public void setOrderResult(String orderResult) {
        this.orderResult = orderResult;
    }
}
