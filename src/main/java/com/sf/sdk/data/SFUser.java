/*
 * Plain holder for a logged-in account's details, filled and read through setters and getters with
 * no validation.
 */
package com.sf.sdk.data;

public class SFUser {
    private int accountType;
    private long expiredTime;
    private String loginName;
    private String name;
    /**
     * Stored as a boolean even though setNewAccount accepts an int; that setter does the mapping.
     */
    private boolean newAccount;
    private long registerTime;
    private String token;
    private String uid;

    public int getAccountType() {
        return this.accountType;
    }

    public long getExpiredTime() {
        return this.expiredTime;
    }

    public String getLoginName() {
        return this.loginName;
    }

    public String getName() {
        return this.name;
    }

    public long getRegisterTime() {
        return this.registerTime;
    }

    public String getToken() {
        return this.token;
    }

    public String getUid() {
        return this.uid;
    }

    /**
     * Reports the boolean derived in setNewAccount, and stays false until that setter is called.
     */
    public boolean isNewAccount() {
        return this.newAccount;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only the value 1 marks a new account. An input of 1 gives true, while 0, 2 or -1 all give
     * false.
     */
    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount == 1;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
