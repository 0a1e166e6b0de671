/*
 * Carries one channel login result in seven fields, each reachable through several alias setters
 * and getters that read or write the same field, so the last setter called wins. For example,
 * setPlatform(3) followed by setLoginType(5) leaves both getPlatform and getAccountType at 5.
 * Fields never set stay null, or 0 for the account type.
 */
package com.sf.sdk.model;

import com.sf.sdk.data.SFSize;

/**
 * The result of a channel login and the input to platformLogin / platformBind. The channels and
 * their callers name the same fields in several ways; each group of names below is one field.
 */
public class LoginRequest {
    /**
     * Stays 0 until one of the four account-type setters runs.
     */
    private int accountType;
    /**
     * Written by setUid, setUserId or setAccountId and read by getUid or getAccountId, so a value
     * given under one name comes back under the other.
     */
    private String accountId;
    private String loginName;
    /**
     * Holds whichever single credential the channel supplies; setIdToken, setExtraData and
     * setToken overwrite one another, so only the last call is kept.
     */
    private String extraData;
    private String email;
    private String picture;
    /**
     * Set only through setAvatarSize and kept apart from picture; neither setter touches the other
     * field.
     */
    private SFSize pictureSize;

    public LoginRequest() {
    }

    // account type
    public void setPlatform(int accountType) {
        this.accountType = accountType;
    }

    public void setPlatformId(int accountType) {
        this.accountType = accountType;
    }

    public void setChannelId(int accountType) {
        this.accountType = accountType;
    }

    public void setLoginType(int accountType) {
        this.accountType = accountType;
    }

    public int getPlatform() {
        return accountType;
    }

    public int getAccountType() {
        return accountType;
    }

    // account id
    public void setUid(String accountId) {
        this.accountId = accountId;
    }

    public void setUserId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUid() {
        return accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    // display name
    public void setDisplayName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return loginName;
    }

    // credential: Google ID token, Facebook access token, visitor device id
    public void setIdToken(String extraData) {
        this.extraData = extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setToken(String extraData) {
        this.extraData = extraData;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    // picture
    public void setPhotoUrl(String picture) {
        this.picture = picture;
    }

    public void setAvatarUrl(String picture) {
        this.picture = picture;
    }

    public String getPicture() {
        return picture;
    }

    public void setAvatarSize(SFSize pictureSize) {
        this.pictureSize = pictureSize;
    }

    public SFSize getPictureSize() {
        return pictureSize;
    }
}
