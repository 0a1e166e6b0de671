/*
 * Connects the SDK's analytics reporting to the ThinkingData library. init2 reads the app ID and
 * server URL from the resource config; when both are set it starts the library, sets super and
 * auto-track properties, stores a snapshot of the library's state in SdkSettings and marks the
 * reporter ready. Events sent before that point are queued through AnalyticsManager.runWhenReady
 * and replayed by flushPendingTasks. Logout, account deletion and user ID changes are mirrored to
 * the library's login state.
 */
package com.sf.sdk.thinking;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDAnalytics;
import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.analytics.AnalyticsReporter;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.AccountDeletion;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.thinkingdata.ThinkingDataBridge;
import com.sf.sdk.util.DeviceIds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThinkingDataPlugin extends AnalyticsReporter {

    @Override
    public void init2(Context context, String sdkName) {
        super.init2(context, sdkName);
        final long start = SystemClock.elapsedRealtime();
        // Reset first so events arriving during setup are deferred; if config is missing the flag
        // stays false, enabled is cleared and later events keep being queued.
        this.optedOut = false;
        ThinkingDataBridge.setReady(false);
        SdkSettings settings = SdkSettings.getInstance();
        String appId = settings.getResourceConfig().getThinkingDataAppId();
        String serverUrl = settings.getResourceConfig().getThinkingDataServerUrl();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serverUrl)) {
            this.enabled = false;
            Logger2.error("SFSDK", "ThinkingData appId and serverUrl is null or empty.");
        } else {
            Logger2.info("SFSDK", "ThinkingData appId:" + appId + ", serverUrl:" + serverUrl);
            TDAnalytics.enableLog(SFPlatformImpl.getInstance2().isDebugMode());
            TDConfig config = TDConfig.getInstance(context, appId, serverUrl);
            TDAnalytics.init(config);

            try {
                Map<String, Object> installProperties = new HashMap<>();
                installProperties.put("android_id", DeviceIds.getAndroidId(context));
                // Failures here are ignored, so the library still starts without the android_id
                // property.
                TDAnalytics.setSuperProperties(new JSONObject(installProperties));
            } catch (Exception ignore) {
            }

            TDAnalytics.enableAutoTrack(0x3F);
            SFThinkingData thinkingData = buildThinkingData();
            settings.setThinkingData(thinkingData);

            // Must be set before flushPendingTasks so the replayed addCommonParams calls pass the
            // readiness check instead of queuing themselves again.
            this.optedOut = true;
            ThinkingDataBridge.setReady(true);
            Logger2.info("SFSDK", "ThinkingData: " + thinkingData.toJson());
            Logger2.info("SFSDK", "ThinkingData init successfully.");
            flushPendingTasks();

            // report success
            long cost = SystemClock.elapsedRealtime() - start;
            Map<String, Object> map = new HashMap<>();
            map.put("success", true);
            map.put("plugin", sdkName);
            map.put("content", thinkingData.toJson());
            map.put("time_interval", cost + "ms");
            sendEvent("ThinkingData", "thinking_success", map);
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        TDAnalytics.logout();
    }

    @Override
    public void onAccountDeleted(AccountDeletion accountDeletion) {
        super.onAccountDeleted(accountDeletion);
        TDAnalytics.logout();
    }

    @Override
    public void setUserId(String uid) {
        super.setUserId(uid);
        // An empty uid logs the library out; any other value logs it in with that uid.
        if (TextUtils.isEmpty(uid)) {
            TDAnalytics.logout();
        } else {
            TDAnalytics.login(uid);
        }
    }

    @Override
    public void addCommonParams(final String trackCategory, final String trackAction, final Map params, final SFRequestListener listener) {
        // Until init2 has succeeded, the call re-queues itself under sdkName and does nothing more
        // now.
        if (!optedOut) {
            AnalyticsManager.getInstance().runWhenReady(sdkName, new Runnable() {

                @Override
                public void run() {
                    addCommonParams(trackCategory, trackAction, params, listener);
                }
            });
            return;
        }
        // Runs before params is turned into JSON, so the event carries the map as it stands after
        // that call.
        super.addCommonParams(trackCategory, trackAction, params, listener);
        String trackName = withPrefix(trackCategory, trackAction);
        try {
            TDAnalytics.track(trackName, new JSONObject(params));
            Logger2.info("SFSDK", "ThinkingData event " + trackName + " uploaded successfully.");
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            Logger2.error("SFSDK", "ThinkingData event " + trackName + " uploaded failed.\n" + e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                // Any exception from tracking is reported to the listener with code -1.
                listener.onFailed(-1, e.getMessage());
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // Only checks that the ThinkingData SDK classes are available
        try {
            // Reading this static field fails with a Throwable when the library classes are
            // absent, which is why Throwable and not Exception is caught.
            Map<String, ThinkingAnalyticsSDK> instances = TDAnalytics.sInstances;
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Captures the library's IDs, region and properties once at init time; later changes are not
     * reflected in the stored value.
     */
    private SFThinkingData buildThinkingData() {
        SFThinkingData thinkingData = new SFThinkingData();
        thinkingData.setSdkVersion("3.0.0");
        thinkingData.setDeviceId(TDAnalytics.getDeviceId());
        thinkingData.setDistinctId(TDAnalytics.getDistinctId());
        thinkingData.setLocalRegion(TDAnalytics.getLocalRegion());
        thinkingData.setSuperProperties(TDAnalytics.getSuperProperties());
        thinkingData.setPresetProperties(TDAnalytics.getPresetProperties().toEventPresetProperties());
        return thinkingData;
    }
}
