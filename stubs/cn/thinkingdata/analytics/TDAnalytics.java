/*
 * Stand-in for ThinkingData's TDAnalytics, the static entry of the analytics SDK. It sends nothing: after
 * init it keeps every tracked event in EVENTS and every user-property operation in USER_OPERATIONS so a
 * test can see them, and keeps super properties and the account id. The device id and distinct id are
 * made locally (random) at the first init. Calls before init are dropped, as the real SDK does.
 */
package cn.thinkingdata.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TDAnalytics {
    /** The initialized instances by app id. */
    public static final Map<String, ThinkingAnalyticsSDK> sInstances = new ConcurrentHashMap<>();

    /** One tracked event, with the ids current when it was tracked. */
    public static final class Event {
        public final String name;
        public final JSONObject properties;
        private final String accountId;
        private final String distinctId;

        Event(String name, JSONObject properties, String accountId, String distinctId) {
            this.name = name;
            this.properties = properties;
            this.accountId = accountId;
            this.distinctId = distinctId;
        }
    }

    /** One user-property operation: type is user_add, user_set, user_append, user_uniq_append, user_unset, user_del or user_setOnce. */
    public static final class UserOperation {
        public final String type;
        public final JSONObject properties;
        private final String accountId;

        UserOperation(String type, JSONObject properties, String accountId) {
            this.type = type;
            this.properties = properties;
            this.accountId = accountId;
        }
    }

    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());
    public static final List<UserOperation> USER_OPERATIONS = Collections.synchronizedList(new ArrayList<UserOperation>());

    private static TDConfig config;
    private static String deviceId;
    private static String distinctId;
    private static String accountId;
    private static JSONObject superProperties = new JSONObject();
    private static boolean logEnabled;
    private static int autoTrackTypes;

    public static synchronized void init(TDConfig tdConfig) {
        sInstances.put(tdConfig.getAppId(), new ThinkingAnalyticsSDK(tdConfig));
        // Only the first config is kept: a later init with another app id adds to sInstances but
        // shares these ids, the account id and the super properties, which the SDK keeps for each
        // instance.
        if (config == null) {
            config = tdConfig;
            deviceId = UUID.randomUUID().toString();
            distinctId = UUID.randomUUID().toString();
        }
    }

    public static synchronized void enableLog(boolean enable) {
        // The flag is only stored and no log is written, whereas the SDK prints its debug log when
        // this is on.
        logEnabled = enable;
    }

    public static synchronized void enableAutoTrack(int autoTrackEventTypes) {
        if (config != null) {
            // Only stored: no app-start, app-end or other automatic event is ever added to EVENTS.
            autoTrackTypes = autoTrackEventTypes;
        }
    }

    public static synchronized void setSuperProperties(JSONObject properties) {
        if (config == null || properties == null) {
            return;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                superProperties.put(key, properties.get(key));
            } catch (JSONException ignore) {
            }
        }
    }

    public static synchronized JSONObject getSuperProperties() {
        return copy(superProperties);
    }

    public static synchronized void login(String loginId) {
        if (config != null) {
            accountId = loginId;
        }
    }

    public static synchronized void logout() {
        if (config != null) {
            accountId = null;
        }
    }

    public static synchronized void track(String eventName, JSONObject properties) {
        if (config != null) {
            // The event keeps only the given properties, with no super or preset properties merged
            // in, unlike the SDK, which adds them to each event.
            EVENTS.add(new Event(eventName, copy(properties), accountId, distinctId));
        }
    }

    public static synchronized String getDeviceId() {
        return deviceId;
    }

    public static synchronized String getDistinctId() {
        return distinctId;
    }

    public static String getLocalRegion() {
        return Locale.getDefault().getCountry();
    }

    /** Made from the device and the app; null before init. */
    public static synchronized TDPresetProperties getPresetProperties() {
        if (config == null) {
            return null;
        }
        // Only these keys are set, whereas the SDK's preset properties also hold others, such as
        // screen size and network type.
        JSONObject properties = new JSONObject();
        try {
            Context context = config.getContext();
            properties.put("#device_id", deviceId);
            properties.put("#os", "Android");
            properties.put("#os_version", Build.VERSION.RELEASE);
            properties.put("#manufacturer", Build.MANUFACTURER);
            properties.put("#device_model", Build.MODEL);
            properties.put("#system_language", Locale.getDefault().getLanguage());
            properties.put("#zone_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0);
            properties.put("#bundle_id", context.getPackageName());
            try {
                properties.put("#app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        } catch (JSONException ignore) {
        }
        return new TDPresetProperties(properties);
    }

    public static void userSet(JSONObject properties) {
        userOperation("user_set", properties);
    }

    public static void userSetOnce(JSONObject properties) {
        userOperation("user_setOnce", properties);
    }

    public static void userAdd(JSONObject properties) {
        userOperation("user_add", properties);
    }

    public static void userAppend(JSONObject properties) {
        userOperation("user_append", properties);
    }

    public static void userUniqAppend(JSONObject properties) {
        userOperation("user_uniq_append", properties);
    }

    /** Each non-null name is unset. */
    public static void userUnset(String... properties) {
        JSONObject unset = new JSONObject();
        if (properties != null) {
            for (String name : properties) {
                if (name != null) {
                    try {
                        unset.put(name, 0);
                    } catch (JSONException ignore) {
                    }
                }
            }
        }
        userOperation("user_unset", unset);
    }

    public static void userDelete() {
        userOperation("user_del", new JSONObject());
    }

    private static synchronized void userOperation(String type, JSONObject properties) {
        if (config != null) {
            USER_OPERATIONS.add(new UserOperation(type, copy(properties), accountId));
        }
    }

    private static JSONObject copy(JSONObject object) {
        if (object == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
