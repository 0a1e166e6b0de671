/*
 * A holder for a login profile, filled through setters. Only the account type and account id have
 * getters, so name, email, picture and picture size are stored but not read back in this class.
 */
package com.sf.sdk.data;

/**
 * Profile of the current user on a third-party login platform.
 */
public class SFProfile {
    /**
     * An int kind code, 0 until setAccountType is called.
     */
    private int accountType;
    private String accountId;
    private String name;
    private String email;
    private String picture;
    private SFSize pictureSize;

    public int getAccountType() {
        return accountType;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPictureSize(SFSize pictureSize) {
        this.pictureSize = pictureSize;
    }
}
