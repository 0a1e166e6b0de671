package com.sf.sdk.data;

import java.util.List;

/**
 * Result of a sent game request: its id and the ids of the friends it went to.
 */
public class SFGameResult {
    private String requestId;
    private List<String> requestRecipients;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequestRecipients(List<String> requestRecipients) {
        this.requestRecipients = requestRecipients;
    }
}
