/* Stand-in for Google Play Billing's BillingResult: a response code and a debug message, under both the
 * readable names and the obfuscated ones the SDK calls (b() = getResponseCode(), a() = getDebugMessage()). */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public int b() {
        return getResponseCode();
    }

    public String a() {
        return getDebugMessage();
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
