package com.sf.sdk.data;

/**
 * Result of the refund check: the refunded amount (0 when there is none) and the message to show.
 */
public class SFRefund {
    private double amount;
    private String message;

    public double getAmount() {
        return amount;
    }

    public String getMessage() {
        return message;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
