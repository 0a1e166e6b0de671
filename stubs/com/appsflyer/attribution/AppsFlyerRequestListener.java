/* Stand-in for AppsFlyer's AppsFlyerRequestListener: the outcome of start or of sending an event. */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String error);
}
