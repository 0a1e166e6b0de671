package com.sf.sdk.data;

import android.net.Uri;

import org.json.JSONObject;

/**
 * A deep link: its target uri and the raw link data the attribution source gave.
 */
public class SFDeepLink {
    private Uri uri;
    private JSONObject deepLink;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setDeepLink(JSONObject deepLink) {
        this.deepLink = deepLink;
    }
}
