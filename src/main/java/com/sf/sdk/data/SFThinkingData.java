/*
 * Holds the analytics values read after init and turns them into JSON text with toJson. distinctId
 * is the only field with a getter, so the other values leave this object only inside that JSON
 * text.
 */
package com.sf.sdk.data;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snapshot of the ThinkingData analytics state taken after its init.
 */
public class SFThinkingData {

    /**
     * Every field stays null until its setter runs.
     */
    private String sdkVersion;
    private String deviceId;
    private String distinctId;
    private String localRegion;
    /**
     * Held as JSON objects, so toJson nests them as objects rather than as quoted strings, unlike
     * the conversion data in SFAppsFlyerData.
     */
    private JSONObject superProperties;
    private JSONObject presetProperties;

    public String getDistinctId() {
        return distinctId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistinctId(String distinctId) {
        this.distinctId = distinctId;
    }

    public void setLocalRegion(String localRegion) {
        this.localRegion = localRegion;
    }

    public void setSuperProperties(JSONObject superProperties) {
        this.superProperties = superProperties;
    }

    public void setPresetProperties(JSONObject presetProperties) {
        this.presetProperties = presetProperties;
    }

    /**
     * Null fields are left out, as in SFHuaWeiData.
     */
    @NonNull
    public String toJson() {
        // Built anew on each call, so the result reflects the setters called so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sdkVersion", sdkVersion);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("distinctId", distinctId);
            jsonObject.put("localRegion", localRegion);
            jsonObject.put("superProperties", superProperties);
            jsonObject.put("presetProperties", presetProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
