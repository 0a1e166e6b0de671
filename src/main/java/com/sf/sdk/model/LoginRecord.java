package com.sf.sdk.model;

/**
 * One stored login event. LoginStore.addLoginRecord is given the uid and keeps it as provider,
 * so getUid returns that field.
 */
public class LoginRecord {
    private String provider;
    private long loginTime;

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    public String getUid() {
        return provider;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    /**
     * Milliseconds from the login to now.
     */
    public long getDuration(long now) {
        return now - loginTime;
    }
}
