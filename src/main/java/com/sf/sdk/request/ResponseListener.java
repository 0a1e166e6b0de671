/*
 * Receives either a parsed JSON reply or a failure code and message.
 */
package com.sf.sdk.request;

import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseListener {

    void onSuccess(JSONObject response) throws JSONException;

    void onFailed(int code, String msg);
}
