/*
 * Stand-in for AppsFlyer's AppsFlyerLib: keeps what the app gives it (settings, listeners, customer user
 * id, and every logged event in events; a test can see events, debugLog and conversionListener), and
 * sends nothing. start and logEvent report success to their listener later on the main looper, never
 * from inside the call. The AppsFlyer UID is made locally once per process. No conversion data or deep
 * link exists here; a test can hand its own to the kept conversionListener.
 */
package com.appsflyer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLinkListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    /** Every event logged, in order. */
    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    public volatile AppsFlyerConversionListener conversionListener;
    public volatile boolean debugLog;
    private volatile String devKey;
    private volatile DeepLinkListener deepLinkListener;
    private volatile String customerUserId;
    private volatile boolean collectAndroidId;
    private volatile int minTimeBetweenSessions;
    private volatile boolean started;

    private String appsFlyerUid;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public void start(Context context, String devKey, final AppsFlyerRequestListener listener) {
        if (devKey != null) {
            this.devKey = devKey;
        }
        started = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        logEvent(context, eventName, eventValues, null);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         final AppsFlyerRequestListener listener) {
        events.add(new Event(eventName, eventValues));
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    /** Made locally once per process, in AppsFlyer's "millis-random" form. */
    public synchronized String getAppsFlyerUID(Context context) {
        if (appsFlyerUid == null) {
            appsFlyerUid = System.currentTimeMillis() + "-" + (new SecureRandom().nextLong() & Long.MAX_VALUE);
        }
        return appsFlyerUid;
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setCollectAndroidID(boolean collectAndroidId) {
        this.collectAndroidId = collectAndroidId;
    }

    public void setMinTimeBetweenSessions(int seconds) {
        this.minTimeBetweenSessions = seconds;
    }

    public void subscribeForDeepLink(DeepLinkListener deepLinkListener) {
        this.deepLinkListener = deepLinkListener;
    }

    /** The version of this stand-in. */
    public String getSdkVersion() {
        return "stand-in";
    }

    /** The Facebook attribution id; there is none here. */
    public String getAttributionId(Context context) {
        return null;
    }

    /** The out-of-store name, from the manifest meta-data "AF_STORE", or null. */
    public String getOutOfStore(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("AF_STORE");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
