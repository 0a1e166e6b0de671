/* Stand-in for Firebase Analytics: keeps what it is given (every event in loggedEvents, where a test can see
 * them; the user id, the default event parameters, the collection switch); sends nothing. Its ids are made
 * locally. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Every logEvent call, in order: event name and parameters. */
    public final List<Pair<String, Bundle>> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    private volatile String userId;
    private volatile Bundle defaultEventParameters;
    private volatile boolean analyticsCollectionEnabled = true;

    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");
    /**
     * Fixed at creation, in seconds; Firebase's session id changes with each new session.
     */
    private final long sessionId = System.currentTimeMillis() / 1000;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Recorded even while collection is off and under any name; Firebase collects nothing
        // while off and drops events with names that break its rules.
        loggedEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDefaultEventParameters(Bundle parameters) {
        this.defaultEventParameters = parameters == null ? null : new Bundle(parameters);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.analyticsCollectionEnabled = enabled;
    }

    public String getFirebaseInstanceId() {
        return appInstanceId;
    }

    public Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }

    public Task<Long> getSessionId() {
        return Tasks.forResult(sessionId);
    }

    public static class Param {
        public static final String AD_FORMAT = "ad_format";
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_SOURCE = "ad_source";
        public static final String AD_UNIT_NAME = "ad_unit_name";
        public static final String VALUE = "value";
    }

    public static class Event {
        public static final String AD_IMPRESSION = "ad_impression";
    }
}
