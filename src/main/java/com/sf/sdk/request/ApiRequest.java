/*
 * Builds and sends signed SDK API requests and maps JSON replies onto a ResponseListener. A
 * Builder collects non-empty parameters and the base-URL type; post or get then adds appID, a
 * timestamp in seconds and a signature before handing the call to SdkCore. Replies are parsed for
 * code, msg and serverTime: a positive serverTime updates the SDK clock, code 0 means success, and
 * failures can store a refund-blocked user or report a signature mismatch. Unparseable replies are
 * reported to the listener and to analytics.
 */
package com.sf.sdk.request;

import android.text.TextUtils;
import android.util.Pair;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.http.ResultCallback;
import com.sf.sdk.http.SdkCore;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.SdkManager;
import com.sf.sdk.model.SdkProvider;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {

    /**
     * A relative path or empty value, resolved against the base URL chosen by baseUrlType when the
     * request is sent.
     */
    private String url;
    private int baseUrlType;
    /**
     * The map the Builder filled; it is handed over, not copied, and addCommonParams adds to it in
     * place.
     */
    private Map params;
    /**
     * Signature from the last addCommonParams call, kept so a sign-mismatch reply can report what
     * was signed.
     */
    private Pair lastSignPair;

    private ApiRequest() {
    }

    /**
     * Sends the request through SdkCore.post; with a null listener the reply is only logged, and
     * only in debug mode.
     */
    public void post(final ResponseListener listener) {
        // Only adds missing keys, so sending the same request twice reuses the first timestamp and
        // signature.
        addCommonParams();
        SdkCore.getInstance().post(resolveUrl(url), params, new ResultCallback() {

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailed(ErrorCode.NETWORK_ERROR, null);
                }
            }

            @Override
            public void onResponse(String result, long durationMs) {
                if (listener != null) {
                    handleResponse(result, listener, durationMs);
                } else {
                    if (Logger2.debugEnabled) {
                        Logger2.info("SFSDK", "The api request result. url:" + url + "; result:" + result);
                    }
                }
            }
        });
    }

    /**
     * Same flow as post but sent through SdkCore.send.
     */
    public void get(final ResponseListener listener) {
        addCommonParams();
        SdkCore.getInstance().send(resolveUrl(url), params, new ResultCallback() {

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onFailed(ErrorCode.NETWORK_ERROR, null);
                }
            }

            @Override
            public void onResponse(String result, long durationMs) {
                if (listener != null) {
                    handleResponse(result, listener, durationMs);
                } else {
                    if (Logger2.debugEnabled) {
                        Logger2.info("SFSDK", "The api request result. url:" + url + "; result:" + result);
                    }
                }
            }
        });
    }

    public static class Builder {

        private final String url;
        private final int baseUrlType;
        private final Map params;

        public Builder(String url) {
            // Type 1 selects the provider's default URL, because getBaseUrl falls back to it for
            // any type other than 2 or 3.
            this(url, 1);
        }

        public Builder(String url, int baseUrlType) {
            this.url = url;
            this.baseUrlType = baseUrlType;
            this.params = new HashMap();
        }

        public Builder addParam(String key, String value) {
            // An empty key or value is dropped, so a request never carries a blank parameter.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                if (Logger2.debugEnabled) {
                    Logger2.info("SFSDK", "ApiRequest ignore a null param. key:" + key + "; value:" + value);
                }
            } else {
                params.put(key, value);
            }
            return this;
        }

        public ApiRequest build() {
            ApiRequest request = new ApiRequest();
            request.url = url;
            request.baseUrlType = baseUrlType;
            request.params = params;
            return request;
        }
    }

    /**
     * Order matters: appID and timestamp are put first so they are part of the map that gets
     * signed, and the signature itself is added last and is not signed.
     */
    private void addCommonParams() {
        if (params == null) {
            params = new HashMap();
        }
        if (!params.containsKey("appID")) {
            String appId = SdkSettings.getInstance().getAppId();
            params.put("appID", appId);
        }

        if (!params.containsKey("timestamp")) {
            // Seconds, not milliseconds: for example 12345678 ms becomes "12345".
            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        }
        if (!params.containsKey("sign")) {
            lastSignPair = SignUtils.sign(params, SdkSettings.getInstance().getAppKey());
            params.put("sign", lastSignPair.first);
        }
    }

    /**
     * Full URLs pass through unchanged; a relative path gains a leading slash and the base URL, so
     * "user/login" becomes base + "/user/login". An empty url returns the base URL, which is ""
     * when no provider is set.
     */
    protected String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return getBaseUrl();
        }
        if (!(url.startsWith("https")) && !(url.startsWith("http"))) {
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            url = getBaseUrl() + url;
        }
        return url;
    }

    private void handleResponse(final String result, final ResponseListener listener, long durationMs) {
        try {
            JSONObject response = new JSONObject(result);
            // A missing code defaults to 1, so a reply without it is treated as a failure.
            int code = response.optInt("code", 1);
            String msg = response.optString("msg", "");
            // Long.MIN_VALUE marks an absent field; only a positive server time updates the SDK
            // clock, and it is synced with the round-trip duration.
            long serverTimeMillis = response.optLong("serverTime", Long.MIN_VALUE);
            if (serverTimeMillis > 0) {
                SdkManager manager = SdkSettings.getInstance().getManager();
                manager.setServerTime(serverTimeMillis);
                manager.syncServerTime(serverTimeMillis, durationMs);
            }
            if (code == 0) {
                listener.onSuccess(response);
            } else if (code == ErrorCode.ACCOUNT_REFUND_FORBID) {
                SFUser user = parseUser(response);
                SFPlatformImpl.getInstance2().setRefundUser(user);
                listener.onFailed(code, msg);
            } else {
                listener.onFailed(code, msg);
                // Runs after the listener has been told about the failure.
                checkSignError(code, msg);
            }
        } catch (Exception e) {
            Logger2.error("SFSDK", "The response parse failed. The url is " + url + ", content is " + result + "\n" + e);
            listener.onFailed(ErrorCode.PARSE_ERROR, e.getMessage());
            AnalyticsManager.getInstance().notifySdkParseError(resolveUrl(url), result, e.getMessage());
        }
    }

    /**
     * Returns null when data is absent or has no uid, because getString throws for a missing key.
     */
    private static SFUser parseUser(final JSONObject response) {
        try {
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return null;
            }
            SFUser user = new SFUser();
            user.setUid(data.getString("uid"));
            user.setToken(data.optString("token"));
            user.setName(data.optString("name"));
            user.setLoginName(data.optString("loginName", ""));
            user.setNewAccount(data.optInt("newAccount", 0));
            // An empty token falls back to the uid.
            if (TextUtils.isEmpty(user.getToken())) {
                user.setToken(user.getUid());
            }
            return user;
        } catch (JSONException e) {
            Logger2.exception("SFSDK", "Login failed. response parse failed with exception.", e);
        }
        return null;
    }

    private String getBaseUrl() {
        SdkProvider sdkDomainProvider = SdkSettings.getInstance().getProvider();
        if (sdkDomainProvider == null) {
            return "";
        }
        // Type 3 picks the mix URL, 2 the retry URL, anything else the default URL.
        String defaultBaseUrl = baseUrlType == 3 ? sdkDomainProvider.getMixUrl() : (baseUrlType == 2 ? sdkDomainProvider.getRetryUrl() : sdkDomainProvider.getDefaultUrl());
        // Strips every trailing slash, so "B//" becomes "B" and resolveUrl can add exactly one.
        while (!TextUtils.isEmpty(defaultBaseUrl) && defaultBaseUrl.endsWith("/")) {
            defaultBaseUrl = defaultBaseUrl.substring(0, defaultBaseUrl.length() - 1);
        }
        return defaultBaseUrl;
    }

    /**
     * 签名匹配错误
     */
    private void checkSignError(int code, String msg) {
        // Only code 1 with the message "sign not matched" (any case) is reported; other failures
        // are not tracked.
        if (code == 1 && "sign not matched".equalsIgnoreCase(msg)) {
            Map params = new HashMap();
            if (lastSignPair != null) {
                params.put("sign", lastSignPair.first);
                params.put("sign_string", lastSignPair.second);
            }
            AnalyticsManager.getInstance().trackEvent("sign_not_matched", params, null);
        }
    }
}
