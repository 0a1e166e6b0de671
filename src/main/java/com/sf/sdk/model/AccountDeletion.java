package com.sf.sdk.model;

/**
 * Account-deletion times from the server: the request (create) time and the final deletion
 * (cancel) time, in ms. The cancellation page reads them as start and end.
 */
public class AccountDeletion {
    private long createTime;
    private long cancelTime;

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCancelTime(long cancelTime) {
        this.cancelTime = cancelTime;
    }

    public long getCancelTime() {
        return cancelTime;
    }

    public long getStartTime() {
        return createTime;
    }

    public long getEndTime() {
        return cancelTime;
    }
}
