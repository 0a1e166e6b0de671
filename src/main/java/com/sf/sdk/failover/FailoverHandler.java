package com.sf.sdk.failover;

import android.text.TextUtils;

import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.callback.Callback;
import com.sf.sdk.http.ResultCallback;
import com.sf.sdk.http2.GetRequest;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.util.LocalStorage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches the SDK domain config from the domain-detail URL (R.string.sf_sdk_domain_detail). A
 * valid answer becomes the current config (SdkSettings.setDomainConfig) and is stored for the next
 * start (InitHelper.loadDomainConfig).
 */
public class FailoverHandler {

    public static final String STORAGE_KEY = "sf.domain.config";

    private static final AtomicBoolean refreshing = new AtomicBoolean(false);

    /**
     * Used while init waits for a domain config; the callback gets it once it has arrived.
     */
    public static void requestDomainConfig(Callback<DomainConfig> callback) {
        fetch(callback);
    }

    /**
     * Fetches a fresh config in the background; a refresh already running is not repeated.
     */
    public static void refreshDomainConfig() {
        if (refreshing.compareAndSet(false, true)) {
            fetch(null);
        }
    }

    /**
     * Called after a request to the SDK server failed for good: the domain config is fetched again
     * so that the next request goes to the addresses the server now gives.
     */
    public static void handleFailover() {
        refreshDomainConfig();
    }

    private static void fetch(final Callback<DomainConfig> callback) {
        final String url = SdkSettings.getInstance().getResourceConfig().getDomainDetail();
        if (TextUtils.isEmpty(url)) {
            Logger2.error("SFSDK", "The domain config url is empty.");
            refreshing.set(false);
            return;
        }
        ThreadHelper.runOnWorkerPool(new Runnable() {
            @Override
            public void run() {
                GetRequest request = new GetRequest(url, new HashMap());
                // Mode 2: a failure here reports domain_failed and starts no failover of its own.
                request.setMode(2);
                request.execute(new ResultCallback() {
                    @Override
                    public void onFailure() {
                        refreshing.set(false);
                        Logger2.error("SFSDK", "The domain config request failed.");
                    }

                    @Override
                    public void onResponse(String body, long durationMs) {
                        refreshing.set(false);
                        DomainConfig config = null;
                        JSONObject data = null;
                        try {
                            JSONObject response = new JSONObject(body);
                            data = response.optJSONObject("data");
                            if (response.optInt("code", 1) == 0 && data != null) {
                                config = new DomainConfig(data);
                            }
                        } catch (Exception e) {
                            Logger2.error("SFSDK", "The domain config parse failed: " + e);
                        }
                        if (config == null || !config.isValid()) {
                            Logger2.error("SFSDK", "The domain config is not valid: " + body);
                            return;
                        }
                        LocalStorage.putString(STORAGE_KEY, data.toString());
                        SdkSettings.getInstance().setDomainConfig(config);
                        if (callback != null) {
                            callback.accept(config);
                        }
                    }
                });
            }
        });
    }
}
