/*
 * Sends plain HTTP requests to a URL used exactly as given, without appID, timestamp, signature or
 * base-URL resolution. A Builder collects non-empty parameters; post and postRaw add a random "rn"
 * parameter, while get sends the parameters as they are. post and get check the reply's code
 * field, with 0 as success, and postRaw passes any reply that parses as JSON to onSuccess. Parse
 * errors reach the listener as PARSE_ERROR and are reported to analytics.
 */
package com.sf.sdk.request;

import android.text.TextUtils;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.http.ResultCallback;
import com.sf.sdk.http.SdkCore;
import com.sf.sdk.log.Logger2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SimpleRequest {

    /**
     * Sent unchanged; no base URL is added.
     */
    private String url;
    private Map params;

    private SimpleRequest() {
    }

    /**
     * With a null listener the reply is only logged, and only in debug mode.
     */
    public void post(final ResponseListener listener) {
        addNonce();
        SdkCore.getInstance().post(url, params, new ResultCallback() {

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailed(ErrorCode.NETWORK_ERROR, null);
                }
            }

            @Override
            public void onResponse(String result, long durationMs) {
                if (listener != null) {
                    handleResponse(result, listener);
                } else {
                    if (Logger2.debugEnabled) {
                        Logger2.info("SFSDK", "The api request result. url:" + url + "; result:" + result);
                    }
                }
            }
        });
    }

    /**
     * Goes straight to the HTTP client's postRaw, and any JSON reply counts as success whatever
     * its code field holds.
     */
    public void postRaw(final ResponseListener listener) {
        addNonce();
        SdkCore.getInstance().getClient().postRaw(url, params, new ResultCallback() {
            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailed(ErrorCode.NETWORK_ERROR, null);
                }
            }

            @Override
            public void onResponse(String result, long durationMs) {
                if (listener != null) {
                    try {
                        JSONObject response = new JSONObject(result);
                        listener.onSuccess(response);
                    } catch (Exception e) {
                        Logger2.exception("SFSDK", "The api request failed", e);
                        listener.onFailed(ErrorCode.PARSE_ERROR, e.getMessage());
                        AnalyticsManager.getInstance().notifySdkParseError(url, result, e.getMessage());
                    }
                } else {
                    if (Logger2.debugEnabled) {
                        Logger2.info("SFSDK", "The api request result. url:" + url + "; result:" + result);
                    }
                }
            }
        });
    }

    /**
     * No nonce is added here, so a GET carries only the builder's parameters.
     */
    public void get(final ResponseListener listener) {
        SdkCore.getInstance().get(url, params, new ResultCallback() {

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailed(ErrorCode.NETWORK_ERROR, null);
                }
            }

            @Override
            public void onResponse(String result, long durationMs) {
                if (listener != null) {
                    handleResponse(result, listener);
                } else {
                    if (Logger2.debugEnabled) {
                        Logger2.info("SFSDK", "The api request result. url:" + url + "; result:" + result);
                    }
                }
            }
        });
    }

    /**
     * Adds "rn" only when absent, so repeat sends of one request reuse the same random value, such
     * as "0.734".
     */
    private void addNonce() {
        if (params == null) {
            params = new HashMap();
        }
        if (!params.containsKey("rn")) {
            params.put("rn", String.valueOf(Math.random()));
        }
    }

    private void handleResponse(final String result, final ResponseListener listener) {
        try {
            JSONObject response = new JSONObject(result);
            // A missing code defaults to 1 and is treated as a failure; unlike ApiRequest,
            // serverTime and refund codes are not looked at.
            int code = response.optInt("code", 1);
            String msg = response.optString("msg", "");

            if (code == 0) {
                listener.onSuccess(response);
            } else {
                listener.onFailed(code, msg);
            }
        } catch (Exception e) {
            Logger2.error("SFSDK", "The response parse failed. The url is " + url + ", content is " + result + "\n" + e);
            listener.onFailed(ErrorCode.PARSE_ERROR, e.getMessage());
            AnalyticsManager.getInstance().notifySdkParseError(url, result, e.getMessage());
        }
    }

    public static class Builder {

        private final String url;
        private final Map params;

        public Builder(String url) {
            this.url = url;
            this.params = new HashMap();
        }

        public Builder addParam(String key, String value) {
            // Empty keys and values are dropped without logging.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
            return this;
        }

        /**
         * The builder's map is shared with the request, not copied.
         */
        public SimpleRequest build() {
            SimpleRequest request = new SimpleRequest();
            request.url = url;
            request.params = params;
            return request;
        }
    }
}
