/*
 * Holds the AppsFlyer values as plain strings and turns them into one JSON text through toJson.
 * Only the UID and the conversion data can be read back one by one; the other values leave this
 * object only through that JSON.
 */
package com.sf.sdk.data;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snapshot of the AppsFlyer state: SDK version, AppsFlyer UID, attribution id, out-of-store
 * value, and the saved conversion data (a JSON string).
 */
public class SFAppsFlyerData {

    private String sdkVersion;
    private String appsFlyerUID;
    private String attributionId;
    private String outOfStore;
    /**
     * Kept as text, so toJson writes it as one quoted, escaped string value rather than as a
     * nested object, and a reader must parse it again.
     */
    private String conversionData;

    public String getAppsFlyerUID() {
        return appsFlyerUID;
    }

    public String getConversionData() {
        return conversionData;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAppsFlyerUID(String appsFlyerUID) {
        this.appsFlyerUID = appsFlyerUID;
    }

    public void setAttributionId(String attributionId) {
        this.attributionId = attributionId;
    }

    public void setOutOfStore(String outOfStore) {
        this.outOfStore = outOfStore;
    }

    public void setConversionData(String conversionData) {
        this.conversionData = conversionData;
    }

    /**
     * Null fields are left out, as in SFHuaWeiData.
     */
    @NonNull
    public String toJson() {
        // A new object is built on each call, so setter calls made after one toJson show up in the
        // next result.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sdkVersion", sdkVersion);
            jsonObject.put("appsFlyerUID", appsFlyerUID);
            jsonObject.put("attributionId", attributionId);
            jsonObject.put("outOfStore", outOfStore);
            jsonObject.put("conversionData", conversionData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
