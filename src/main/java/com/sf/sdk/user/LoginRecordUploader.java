/*
 * Sends the records array as one JSON string in the "data" form parameter, together with the
 * device id, by POST. The reply body is not read: a success reaches the callback as null, and a
 * failure passes its code and message through unchanged.
 */
package com.sf.sdk.user;

import com.sf.sdk.request.ApiRequest;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.request.ResponseListener;
import com.sf.sdk.util.DeviceIds;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts stored login records ({uid, duration, eventname}) to the SDK server (/user/loginLog).
 */
public class LoginRecordUploader {

    public static void upload(JSONArray records, final RequestCallback<Void> callback) {
        new ApiRequest.Builder("/user/loginLog")
                .addParam("data", records.toString())
                .addParam("deviceID", DeviceIds.getDeviceId())
                .build()
                .post(new ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        callback.onFailed(code, msg);
                    }
                });
    }
}
