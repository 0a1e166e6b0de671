/* Stand-in for Google Play Billing's ConsumeParams (b() = newBuilder(), Builder.a() = build()). */
package com.android.billingclient.api;

public class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unlike the library, this does not check that a purchase token was set.
         */
        public ConsumeParams a() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
