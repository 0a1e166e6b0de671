package com.sf.sdk.data;

/**
 * One login account linked to the current user, as listed by the server.
 */
public class SFAccount {
    private int accountType;
    private String name;
    private boolean newAccount;

    public int getAccountType() {
        return accountType;
    }

    public String getName() {
        return name;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes the server's int flag, as SFUser does: only 1 means a new account.
     */
    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount == 1;
    }
}
