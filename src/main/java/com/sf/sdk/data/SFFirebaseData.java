package com.sf.sdk.data;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snapshot of the Firebase ids. The instance id, session id and app instance id arrive
 * asynchronously after the object is made; the messaging token is set when it is read.
 */
public class SFFirebaseData {

    private String firebaseInstanceId;
    private Long sessionId;
    private String appInstanceId;
    private String firebaseMessagingToken;

    public String getFirebaseInstanceId() {
        return firebaseInstanceId;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public String getFirebaseMessagingToken() {
        return firebaseMessagingToken;
    }

    public void setFirebaseInstanceId(String firebaseInstanceId) {
        this.firebaseInstanceId = firebaseInstanceId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public void setFirebaseMessagingToken(String firebaseMessagingToken) {
        this.firebaseMessagingToken = firebaseMessagingToken;
    }

    /**
     * Null fields are left out, as in SFHuaWeiData.
     */
    @NonNull
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("firebaseInstanceId", firebaseInstanceId);
            jsonObject.put("sessionId", sessionId);
            jsonObject.put("appInstanceId", appInstanceId);
            jsonObject.put("firebaseMessagingToken", firebaseMessagingToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
