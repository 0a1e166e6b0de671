/*
 * Detects when the app as a whole comes to the foreground or goes to the background, and reports
 * an app start event plus a login event at most once per calendar day. onActivityStarted adds weak
 * references to startedActivities and treats going from empty to one as a foreground.
 * onActivityStopped removes them and treats reaching zero as a background, starting a
 * BackgroundTimer. onActivityPaused and onActivityResumed add activities whose start was never
 * seen. startedActivities is guarded by lock, and currentActivity follows the activity most
 * recently created, started or resumed.
 */
package com.sf.sdk.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.LoginHelper;
import com.sf.sdk.model.BackgroundTimer;
import com.sf.sdk.platform2.NetworkMonitor;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.store.LoginStore;
import com.sf.sdk.util.DateUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tracks app open and background events and reports the app start and session events.
 */
public class AppStartTracker extends BaseLifecycleTracker {

    /**
     * Makes the first foreground report even though no background came before it; the flag is
     * cleared on that first report.
     */
    private volatile Boolean firstLaunch = true;
    /**
     * Set to true when the last tracked activity stops; nothing sets it back to false, so every
     * later foreground is reported as a resume.
     */
    private boolean resumedFromBackground = false;

    /**
     * Guards startedActivities and the foreground and background transitions.
     */
    private final Object lock;
    /**
     * Weak references let tracked activities be collected; a collected entry returns null and no
     * longer matches any activity.
     */
    private final List<WeakReference<Activity>> startedActivities;
    private WeakReference<Activity> currentActivity;

    /**
     * Created on entering the background and cleared after reporting. It is null on first launch,
     * so no duration is sent then.
     */
    private BackgroundTimer backgroundTimer;

    public AppStartTracker() {
        lock = new Object();
        startedActivities = new ArrayList<>();
    }

    private void onAppForeground(Activity activity) {
        // Fires on first launch and on every foreground after any background.
        if (firstLaunch || resumedFromBackground) {
            firstLaunch = false;
            // The duration is reported first, because reportBackgroundDuration clears the timer.
            reportBackgroundDuration();
            onSessionStart();
            reportSession();
        }
    }

    private void onSessionStart() {

    }

    private void reportSession() {
        /**
         * 上报未上报过的user session;
         */
        final SFUser user = SFPlatformImpl.getInstance2().getCurrentUser();
        if (!LoginHelper.isSessionValid(user)) return;

        final long loginTime = SFPlatformImpl.getInstance2().getLoginTime();
        final long currentTime = System.currentTimeMillis();
        // Reports only when the stored login time falls on an earlier day. For example, a login
        // yesterday and a resume today adds a record, sends the event and moves the login time to
        // now, so a second resume today reports nothing. A login time of zero never reports.
        if (loginTime > 0 && !DateUtil.isSameDay(loginTime, currentTime)) {
            LoginStore.addLoginRecord(user.getUid());

            if (NetworkMonitor.getInstance().isConnected()) {
                SFPlatformImpl.getInstance2().uploadPendingEvents();
            }

            AnalyticsManager.getInstance().runWhenReady("ThinkingData", new Runnable() {
                @Override
                public void run() {
                    // resumedFromBackground is read when the runnable runs, not when it is queued.
                    AnalyticsManager.getInstance().notifyLoginSuccess(user, resumedFromBackground);
                }
            });

            SFPlatformImpl.getInstance2().setLoginTime(currentTime);
        }
    }

    private void onEnterBackground() {

    }

    private void reportBackgroundDuration() {
        final Map<String, Object> properties = new HashMap<>();
        if (backgroundTimer != null) {
            // Milliseconds become seconds as a float; for example, 90500 ms is sent as 90.5.
            properties.put("background_duration", backgroundTimer.getElapsedMillis() / 1000.0f);
        }
        properties.put("resume_from_background", resumedFromBackground);
        AnalyticsManager.getInstance().runWhenReady("ThinkingData", new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().trackEventForChannel("ThinkingData", "app_start", properties, null);
            }
        });
        backgroundTimer = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    private void setCurrentActivity(Activity activity) {
        // The reference is cleared when the new activity is null or a different one, and replaced
        // when a non-null activity is given.
        if (currentActivity != null && (activity == null || activity != currentActivity.get())) {
            currentActivity.clear();
            currentActivity = null;
        }

        if (activity != null) {
            currentActivity = new WeakReference<>(activity);
        }
    }

    // Returns true if the activity is not tracked; removes it when found and shouldClear is set.
    private boolean untrackActivity(Activity activity, boolean shouldClear) {
        Iterator<WeakReference<Activity>> iterator;
        synchronized (lock) {
            iterator = startedActivities.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> activityRef = iterator.next();
                // Compares by identity, and only the first matching entry is removed.
                if (activityRef.get() == activity) {
                    if (shouldClear) {
                        iterator.remove();
                    }
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        setCurrentActivity(activity);
        try {
            synchronized (lock) {
                // Checked before adding, so it fires only when this activity is the first one
                // tracked.
                if (startedActivities.isEmpty()) {
                    onAppForeground(activity);
                }
                // An activity that is already tracked is not added twice; that case is only
                // logged.
                if (untrackActivity(activity, false)) {
                    startedActivities.add(new WeakReference<>(activity));
                } else {
                    Logger2.warn("SFSDK", "Unexpected state. The activity might not be stopped correctly: " + activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        try {
            synchronized (lock) {
                /**
                 * If the SDK is initialized after the onActivityStarted callback,
                 * the activity won't be tracked and we shouldn't notify background state.
                 */
                if (untrackActivity(activity, true)) {
                    Logger2.warn("SFSDK", "onActivityStopped: The SDK might be initialized after the onActivityStart of " + activity);
                    return;
                }

                // The background is declared only when the last tracked activity stops.
                if (startedActivities.size() == 0) {
                    setCurrentActivity(null);
                    try {
                        onEnterBackground();
                        resumedFromBackground = true;
                        backgroundTimer = new BackgroundTimer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        synchronized (lock) {
            /**
             * The SDK was initialized after the onActivityStart.
             */
            if (untrackActivity(activity, false)) {
                Logger2.warn("SFSDK", "onActivityPaused: The SDK was initialized after the onActivityStart of " + activity);
                // Adding the activity here lets a late-registered activity count, so its later
                // stop can register a background.
                startedActivities.add(new WeakReference<>(activity));
                // A size of one means no other activity was tracked, so this is treated as the
                // foreground transition.
                if (startedActivities.size() == 1) {
                    onAppForeground(activity);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        // Resumed activities also become current, even when they are already tracked.
        setCurrentActivity(activity);
        synchronized (lock) {
            /**
             * The SDK was initialized after the onActivityStart.
             */
            if (untrackActivity(activity, false)) {
                Logger2.warn("SFSDK", "onActivityResumed: The SDK was initialized after the onActivityStart of " + activity);
                startedActivities.add(new WeakReference<>(activity));
                if (startedActivities.size() == 1) {
                    onAppForeground(activity);
                }
            }
        }
    }

}
