/*
 * Holds an e-mail and password pair fixed at construction and stored exactly as given, with no
 * checks, for later reading.
 */
package com.sf.sdk.model;

/**
 * The saved e-mail credentials.
 */
public class AccountInfo {
    private final String email;
    private final String password;

    public AccountInfo(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
