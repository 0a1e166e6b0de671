package com.sf.sdk.model;

/**
 * One stored login event: the uid and the login time.
 */
public class LoginRecord {
    private String uid;
    private long loginTime;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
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
