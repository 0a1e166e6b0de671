package com.sf.sdk.model;

/**
 * The server's third-party payment switch for a user and the page it opens.
 */
public class ThirdPayInfo {

    private final boolean enabled;
    private final String url;

    public ThirdPayInfo(boolean enabled, String url) {
        this.enabled = enabled;
        this.url = url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }
}
