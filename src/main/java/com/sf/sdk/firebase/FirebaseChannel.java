/*
 * Reports analytics events through Firebase Analytics as one AnalyticsReporter. init2 gets the
 * FirebaseAnalytics instance, adds android_id as a default parameter on every event, and enables
 * collection. It then marks the reporter ready and flushes pending tasks straight away, while a
 * worker task collects Firebase identifiers into SdkSettings and sends a firebase_success event to
 * ThinkingData. addCommonParams queues itself through runWhenReady until the instance exists. The
 * user ID calls use the instance directly, so they need init2 to have run first.
 */
package com.sf.sdk.firebase;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.model.AccountDeletion;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.analytics.AnalyticsReporter;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.firebase2.FirebaseHelper;
import com.sf.sdk.util.DeviceIds;

import java.util.HashMap;
import java.util.Map;

public class FirebaseChannel extends AnalyticsReporter {

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void init2(Context context, final String pluginName) {
        super.init2(context, pluginName);
        final long startTimeMillis = SystemClock.elapsedRealtime();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("android_id", DeviceIds.getAndroidId(context));
        firebaseAnalytics.setDefaultEventParameters(bundle);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Measured before the worker task starts, so time_interval covers only the synchronous
        // setup above.
        final long intervalMillis = SystemClock.elapsedRealtime() - startTimeMillis;
        ThreadHelper.runOnWorkerPool(new Runnable() {
            @Override
            public void run() {
                // collectFirebaseData returns before its fields are filled, so the JSON logged and
                // sent here may lack some IDs.
                final SFFirebaseData data = collectFirebaseData();
                SdkSettings.getInstance().setFirebaseData(data);
                Logger2.info("SFSDK", "FirebaseData: " + data.toJson());
                Map<String, Object> properties = new HashMap<>();
                properties.put("success", true);
                properties.put("plugin", pluginName);
                properties.put("content", data.toJson());
                properties.put("time_interval", intervalMillis + "ms");
                sendEvent("ThinkingData", "firebase_success", properties);
            }
        });
        // Readiness is set immediately here, without waiting on any callback.
        optedOut = true;
        Logger2.info("SFSDK", "Firebase init successfully.");
        flushPendingTasks();
    }

    @Override
    public void onAccountDeleted(AccountDeletion accountDeletion) {
        super.onAccountDeleted(accountDeletion);
        firebaseAnalytics.setUserId(null);
    }

    @Override
    public void addCommonParams(final String event, final String type, final Map params, final SFRequestListener requestListener) {
        // A null instance means init2 has not run yet; the same call is queued under sdkName and
        // retried in full once the reporter is ready.
        if (firebaseAnalytics == null) {
            AnalyticsManager.getInstance().runWhenReady(sdkName, new Runnable() {
                @Override
                public void run() {
                    addCommonParams(event, type, params, requestListener);
                }
            });
            return;
        }
        super.addCommonParams(event, type, params, requestListener);
        String name = withPrefix(event, type);
        try {
            // logEvent returns no result, so success is reported right after the call, on the
            // caller's thread; only a thrown exception yields code -1.
            firebaseAnalytics.logEvent(name, AppInfo.toBundle(params));
            Logger2.info("SFSDK", "Firebase event " + name + " uploaded successfully.");
            if (requestListener != null) {
                requestListener.onSuccess();
            }
        } catch (Exception e) {
            Logger2.error("SFSDK", "Firebase event " + name + " uploaded failed.\n" + e.getMessage());
            e.printStackTrace();
            if (requestListener != null) {
                requestListener.onFailed(-1, e.getMessage());
            }
        }
    }

    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);
        firebaseAnalytics.setUserId(userId);
    }

    /**
     * Starts three asynchronous fills on one shared object: the instance ID on the worker pool,
     * with exceptions only printed, and the session and app instance IDs through Task success
     * listeners. A failed task leaves its field unset.
     */
    private SFFirebaseData collectFirebaseData() {
        final SFFirebaseData data = new SFFirebaseData();
        ThreadHelper.runOnWorkerPool(new Runnable() {
            @Override
            public void run() {
                try {
                    data.setFirebaseInstanceId(firebaseAnalytics.getFirebaseInstanceId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        firebaseAnalytics.getSessionId().addOnSuccessListener(new OnSuccessListener<Long>() {
            @Override
            public void onSuccess(Long sessionId) {
                data.setSessionId(sessionId);
            }
        });
        firebaseAnalytics.getAppInstanceId().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String appInstanceId) {
                data.setAppInstanceId(appInstanceId);
            }
        });

        return data;
    }

    @Override
    public boolean isEnabled() {
        try {
            return FirebaseHelper.isAvailable();
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        firebaseAnalytics.setUserId(null);
    }
}
