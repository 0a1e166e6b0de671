/* Stand-in for AppsFlyer's DeepLinkListener: receives the result of deep-link resolution. */
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
