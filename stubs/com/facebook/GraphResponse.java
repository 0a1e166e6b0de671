/*
 * Stand-in for the Facebook SDK's GraphResponse: the answer to a Graph request made by the GraphRequest
 * stand-in.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final String rawResponse;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    public GraphResponse(String rawResponse, JSONObject jsonObject, FacebookRequestError error) {
        this.rawResponse = rawResponse;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /** The raw response text. */
    public String getRawResponse() {
        return rawResponse;
    }

    /** The error, or null on success. */
    public FacebookRequestError getError() {
        return error;
    }
}
