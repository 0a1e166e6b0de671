/*
 * Reports analytics events through AppsFlyer as one AnalyticsReporter. init2 gives up when no dev
 * key is configured. Otherwise it sends an init event to the ThinkingData reporter and configures
 * the AppsFlyer library. It also registers a conversion listener that merges attribution data into
 * LocalStorage, and stores a snapshot of SDK identifiers in SdkSettings. When the start callbacks
 * run, the inherited optedOut flag turns true on the first success, after which pending tasks are
 * flushed; errors are reported only while it is still false. Event logging, user ID changes,
 * logout and account deletion are forwarded to the AppsFlyer singleton.
 */
package com.sf.sdk.appsflyer;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.model.AccountDeletion;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.analytics.AnalyticsReporter;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.util.LocalStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AppsFlyerChannel extends AnalyticsReporter {
    /**
     * JSON text of the merged conversion data; once it is non-empty, later conversion callbacks on
     * this instance are skipped.
     */
    private String appsFlyerData;

    @Override
    public boolean isEnabled() {
        return true;
    }


    /**
     * Posts the event to the ThinkingData reporter on the main thread 500 ms later instead of
     * sending it inline.
     */
    private void trackThinkingEvent(final String event, final Map properties) {
        ThreadHelper.runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                sendEvent("ThinkingData", event, properties);
            }
        }, 500);
    }

    @Override
    public void init2(Context context, final String pluginName) {
        super.init2(context, pluginName);
        // Starts each init as not yet successful, so the start callbacks below can record the
        // first success.
        optedOut = false;
        // Uses the monotonic clock so the reported time_interval is unaffected by wall-clock
        // changes.
        final long startTime = SystemClock.elapsedRealtime();
        final String key = SdkSettings.getInstance().getResourceConfig().getAppsflyerDevKey();
        // With a null or empty key the reporter disables itself and skips all AppsFlyer setup and
        // start.
        if (TextUtils.isEmpty(key)) {
            enabled = false;
            Logger2.error("SFSDK", "AppsFlyer dev key is null or empty.");
            return;
        }
        Logger2.info("SFSDK", "AppsFlyer dev key loaded.");
        Map properties = new HashMap();
        properties.put("appsflyer_uid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        trackThinkingEvent("appsflyer_init", properties);

        AppsFlyerLib.getInstance().setDebugLog(SFPlatformImpl.getInstance2().isDebugMode());
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        // AppsFlyer counts a new session only after at least 5 seconds have passed.
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(5);
        AppsFlyerLib.getInstance().init(key, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map map) {
                try {
                    // Runs only while nothing is cached in memory and the callback has delivered a
                    // non-empty map.
                    if (TextUtils.isEmpty(appsFlyerData) && map != null && !map.isEmpty()) {
                        // Loads data persisted by an earlier run, so repeat launches can merge
                        // into it.
                        appsFlyerData = LocalStorage.getString("sf.appsflyer.data");
                        JSONObject jsonObject;
                        Object firstLaunch = map.get("is_first_launch");
                        // Merge into the stored conversion data unless this is the first launch
                        if ((firstLaunch instanceof Boolean && (Boolean) firstLaunch) || TextUtils.isEmpty(appsFlyerData)) {
                            jsonObject = new JSONObject(map);
                        } else {
                            // Incoming keys overwrite stored ones and other stored keys survive;
                            // for example, stored {"a":1,"b":2} merged with {"b":3} gives
                            // {"a":1,"b":3}.
                            jsonObject = new JSONObject(appsFlyerData);
                            for (Map.Entry entry : ((Set<Map.Entry>) map.entrySet())) {
                                if (entry.getKey() != null) {
                                    // JSONObject.wrap turns nested maps, collections and arrays
                                    // into JSON values; a non-String key throws and is caught
                                    // below.
                                    jsonObject.put((String) entry.getKey(), JSONObject.wrap(entry.getValue()));
                                }
                            }
                        }
                        appsFlyerData = jsonObject.toString();
                        LocalStorage.putString("sf.appsflyer.data", appsFlyerData);
                        Logger2.info("SFSDK", "AppsFlyer conversionData: " + appsFlyerData);
                    }
                } catch (Exception e) {
                    // A failure while parsing or merging is printed only.
                    e.printStackTrace();
                }
            }

            @Override
            public void onConversionDataFail(String error) {
                Logger2.error("SFSDK", "AppsFlyer conversion failed: " + error);
            }

            @Override
            public void onAppOpenAttribution(Map map) {
                Logger2.info("SFSDK", "AppsFlyer app open attribution: " + map);
            }

            @Override
            public void onAttributionFailure(String error) {
                Logger2.error("SFSDK", "AppsFlyer attribution failure: " + error);
            }

        }, context.getApplicationContext());
        // Collected before start is called, so the start callback below always finds it.
        SFAppsFlyerData data = collectAppsFlyerData();
        // onSuccess reads this same object back from SdkSettings to build its event content.
        SdkSettings.getInstance().setAppsFlyerData(data);
        AppsFlyerLib.getInstance().start(context.getApplicationContext(), key, new AppsFlyerRequestListener() {
            @Override
            public void onError(final int code, final String error) {
                // Once a success has been recorded, later errors are neither logged nor reported.
                if (optedOut) {
                    return;
                }
                Logger2.error("SFSDK", "AppsFlyer init failed.[" + code + "]" + error);
                // The failure event is held until the ThinkingData reporter is ready.
                AnalyticsManager.getInstance().runWhenReady("ThinkingData", new Runnable() {
                    @Override
                    public void run() {
                        Map properties = new HashMap();
                        properties.put("success", optedOut);
                        properties.put("http_code", code);
                        properties.put("http_result", error);
                        trackThinkingEvent("appsflyer_failed", properties);
                    }
                });
            }

            @Override
            public void onSuccess() {
                if (optedOut) {
                    return;
                }
                // Set before reporting, so a repeated onSuccess returns early and the success
                // property below is true.
                optedOut = true;
                Logger2.info("SFSDK", "AppsFlyer init successfully.");
                // For example, a start at 1000 ms and a success at 1850 ms give "850ms".
                long intervalMillis = SystemClock.elapsedRealtime() - startTime;
                SFAppsFlyerData data = SdkSettings.getInstance().getAppsFlyerData();
                Map properties = new HashMap();
                properties.put("success", optedOut);
                properties.put("plugin", pluginName);
                properties.put("content", data.toJson());
                properties.put("time_interval", intervalMillis + "ms");
                trackThinkingEvent("appsflyer_success", properties);
                flushPendingTasks();
            }
        });
        // Logs the snapshot taken before start; this can run before either start callback fires.
        Logger2.info("SFSDK", "AppsFlyerData: " + data.toJson());
        Logger2.info("SFSDK", "AppsFlyer init end.");
    }

    @Override
    public void onAccountDeleted(AccountDeletion accountDeletion) {
        super.onAccountDeleted(accountDeletion);
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }

    @Override
    public void addCommonParams(final String event, final String type, Map params, final SFRequestListener requestListener) {
        super.addCommonParams(event, type, params, requestListener);
        // The prefixed name and the caller's params go to AppsFlyer unchanged; both results are
        // re-posted to the UI thread, and a null listener is skipped.
        final String name = withPrefix(event, type);
        AppsFlyerLib.getInstance().logEvent(context, name, params, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger2.info("SFSDK", "AppsFlyer event " + name + " uploaded successfully.");
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestListener != null) {
                            requestListener.onSuccess();
                        }
                    }
                });
            }

            @Override
            public void onError(final int code, final String error) {
                Logger2.error("SFSDK", "AppsFlyer event " + name + " uploaded failed." + "\n[" + code + "]" + error);
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestListener != null) {
                            requestListener.onFailed(code, error);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);
        // A null ID, as passed by onLogout and onAccountDeleted, clears the AppsFlyer customer
        // user ID.
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    /**
     * Reads four values from the AppsFlyer singleton synchronously using the context kept by the
     * base class.
     */
    private SFAppsFlyerData collectAppsFlyerData() {
        SFAppsFlyerData data = new SFAppsFlyerData();
        data.setSdkVersion(AppsFlyerLib.getInstance().getSdkVersion());
        data.setAppsFlyerUID(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        data.setAttributionId(AppsFlyerLib.getInstance().getAttributionId(context));
        data.setOutOfStore(AppsFlyerLib.getInstance().getOutOfStore(context));
        return data;
    }

    @Override
    public void onLogout() {
        super.onLogout();
        AppsFlyerLib.getInstance().setCustomerUserId(null);
    }
}
