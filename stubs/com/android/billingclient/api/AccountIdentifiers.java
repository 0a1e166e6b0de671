/* Stand-in for Google Play Billing's AccountIdentifiers: the obfuscated ids that the billing flow was given
 * (a() = obfuscated account id, set by BillingFlowParams.Builder.c; b() = obfuscated profile id, set by .d). */
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String a() {
        return obfuscatedAccountId;
    }

    public String b() {
        return obfuscatedProfileId;
    }
}
