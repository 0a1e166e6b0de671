/* Stand-in for AppsFlyer's DeepLinkResult: the status of deep-link resolution and the link found. */
package com.appsflyer.deeplink;

public class DeepLinkResult {
    public enum Status {
        FOUND
    }

    private final Status status;
    private final DeepLink deepLink;

    DeepLinkResult(Status status, DeepLink deepLink) {
        this.status = status;
        this.deepLink = deepLink;
    }

    public Status getStatus() {
        return status;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }
}
