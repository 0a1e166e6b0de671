/*
 * Holds three values and serialises them into a JSON string with toJson; the setters store
 * references directly, including the profile map.
 */
package com.sf.sdk.data;

import androidx.annotation.NonNull;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SFHuaWeiData {

    private String aaid;
    private String dataUploadSite;
    private Map<String, String> userProfiles;

    public String getAaid() {
        return aaid;
    }

    public String getDataUploadSite() {
        return dataUploadSite;
    }

    public Map<String, String> getUserProfiles() {
        return userProfiles;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setDataUploadSite(String dataUploadSite) {
        this.dataUploadSite = dataUploadSite;
    }

    public void setUserProfiles(Map<String, String> userProfiles) {
        this.userProfiles = userProfiles;
    }

    @NonNull
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("aaid", aaid);
            jsonObject.put("dataUploadSite", dataUploadSite);
            // JSONObject.put with a null value removes the key, so a null field is left out of the
            // output rather than written as null. The profile map is wrapped in its own
            // JSONObject, giving a nested object.
            jsonObject.put("userProfiles", userProfiles == null ? null : new JSONObject(userProfiles));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
