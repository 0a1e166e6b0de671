/* Stand-in for Play services' GoogleSignInAccount: a signed-in account. The sign-in stand-in makes a local
 * one and carries it in the sign-in Intent's extras. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    private static final String EXTRA_ID = "googleSignInAccount.id";
    private static final String EXTRA_EMAIL = "googleSignInAccount.email";
    private static final String EXTRA_DISPLAY_NAME = "googleSignInAccount.displayName";
    private static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";

    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    void writeTo(Intent intent) {
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_DISPLAY_NAME, displayName);
        intent.putExtra(EXTRA_ID_TOKEN, idToken);
    }

    /** The account an Intent carries, or null. */
    static GoogleSignInAccount readFrom(Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_ID) == null) {
            return null;
        }
        return new GoogleSignInAccount(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_EMAIL),
                intent.getStringExtra(EXTRA_DISPLAY_NAME), intent.getStringExtra(EXTRA_ID_TOKEN));
    }

    /**
     * Always false here; Play services compares the account's expiration time with the clock.
     */
    public boolean isExpired() {
        return false;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getServerAuthCode() {
        return null;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Always null here; Play services gives the profile photo URL when the account has one.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
