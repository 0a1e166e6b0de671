/*
 * Stand-in for the Facebook SDK's AppLinkData: a deferred app link. The stand-in has no install
 * attribution, so fetchDeferredAppLinkData answers on the main looper with null (no deferred link).
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class AppLinkData {
    private final Uri targetUri;
    private final JSONObject appLinkData;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private AppLinkData(Uri targetUri, JSONObject appLinkData) {
        this.targetUri = targetUri;
        this.appLinkData = appLinkData;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(null);
            }
        });
    }

    /** The app link data. */
    public JSONObject getAppLinkData() {
        return appLinkData;
    }

    /** The target URI. */
    public Uri getTargetUri() {
        return targetUri;
    }
}
