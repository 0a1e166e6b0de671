package com.sf.sdk.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Base URLs of the SDK server: the default one, one for retries, one for mixed traffic, and the
 * customer-service one. Read from a domain config.
 */
public class SdkProvider {

    private final String defaultUrl;
    private final String retryUrl;
    private final String mixUrl;
    private final String customerUrl;

    /**
     * A missing retry or mix URL falls back to the default URL.
     */
    public SdkProvider(JSONObject json) {
        defaultUrl = json.optString("apiUrl", "");
        retryUrl = json.optString("retryUrl", defaultUrl);
        mixUrl = json.optString("mixUrl", defaultUrl);
        customerUrl = json.optString("customerUrl", "");
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public String getApiUrl() {
        return defaultUrl;
    }

    public String getRetryUrl() {
        return retryUrl;
    }

    public String getMixUrl() {
        return mixUrl;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(defaultUrl);
    }
}
