/* Stand-in for AppsFlyer's DeepLink: a resolved deep link, as the click event's JSON. */
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {
    private final JSONObject clickEvent;

    DeepLink(JSONObject clickEvent) {
        this.clickEvent = clickEvent;
    }

    public JSONObject getClickEvent() {
        return clickEvent;
    }
}
