/* Stand-in for Firebase Messaging's RemoteMessage and its Notification,
 * read from the message Bundle as FCM delivers it: "google.message_id", "from", "google.to",
 * "google.c.sender.id", "collapse_key", "message_type", "google.sent_time", "google.ttl",
 * "google.original_priority" / "google.delivered_priority" ("high" or "normal"); notification fields under
 * "gcm.n." (or "gcm.notification.") + title, body, android_channel_id, icon, sound, color, tag, ticker,
 * click_action, link, image, sticky, local_only, default_sound, default_vibrate_timings,
 * default_light_settings, notification_priority, visibility, notification_count, event_time (ms),
 * light_settings (JSON ["#RRGGBB", onMs, offMs]) and vibrate_timings (JSON array of ms); every other key is
 * data. */
package com.google.firebase.messaging;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads every field on demand from its own copy of the Bundle. Its Notification differs from
 * Firebase's in which messages count as notifications and in how loosely some values are checked.
 */
public class RemoteMessage {
    private static final int PRIORITY_UNKNOWN = 0;
    private static final int PRIORITY_HIGH = 1;
    private static final int PRIORITY_NORMAL = 2;

    private final Bundle bundle;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    private String string(String key) {
        Object value = bundle.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public String getMessageId() {
        String id = string("google.message_id");
        return id != null ? id : string("message_id");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                    || key.equals("message_type") || key.equals("collapse_key")) {
                continue;
            }
            data.put(key, string(key));
        }
        return data;
    }

    public String getSenderId() {
        return string("google.c.sender.id");
    }

    public String getFrom() {
        return string("from");
    }

    public String getTo() {
        return string("google.to");
    }

    public String getCollapseKey() {
        return string("collapse_key");
    }

    public String getMessageType() {
        return string("message_type");
    }

    public long getSentTime() {
        String value = string("google.sent_time");
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getTtl() {
        String value = string("google.ttl");
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int priority(String value) {
        if ("high".equals(value)) {
            return PRIORITY_HIGH;
        }
        if ("normal".equals(value)) {
            return PRIORITY_NORMAL;
        }
        return PRIORITY_UNKNOWN;
    }

    public int getOriginalPriority() {
        String value = string("google.original_priority");
        return priority(value != null ? value : string("google.priority"));
    }

    public int getPriority() {
        String value = string("google.delivered_priority");
        return value != null ? priority(value) : getOriginalPriority();
    }

    /** Null when the message has no notification fields. */
    public Notification getNotification() {
        if (notification == null) {
            for (String key : bundle.keySet()) {
                // Firebase treats a message as a notification only when its "gcm.n.e" (or
                // "gcm.notification.e") flag is "1". This stub builds one for any key with either
                // prefix, whether or not that flag is set.
                if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                    notification = new Notification(bundle);
                    break;
                }
            }
        }
        return notification;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        private String string(String name) {
            Object value = bundle.get("gcm.n." + name);
            if (value == null) {
                value = bundle.get("gcm.notification." + name);
            }
            return value == null ? null : String.valueOf(value);
        }

        private boolean flag(String name) {
            String value = string(name);
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        }

        private Integer integer(String name) {
            String value = string(name);
            try {
                return value == null ? null : Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        private Uri uri(String name) {
            String value = string(name);
            return TextUtils.isEmpty(value) ? null : Uri.parse(value);
        }

        /** Body. */
        public String getBody() {
            return string("body");
        }

        /** Channel id. */
        public String getChannelId() {
            return string("android_channel_id");
        }

        /** Click action. */
        public String getClickAction() {
            return string("click_action");
        }

        /** Colour. */
        public String getColor() {
            return string("color");
        }

        /** Default light settings. */
        public boolean getDefaultLightSettings() {
            return flag("default_light_settings");
        }

        /** Default sound. */
        public boolean getDefaultSound() {
            return flag("default_sound");
        }

        /** Default vibrate timings. */
        public boolean getDefaultVibrateSettings() {
            return flag("default_vibrate_timings");
        }

        /** Event time (ms). */
        public Long getEventTime() {
            String value = string("event_time");
            try {
                return value == null ? null : Long.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** Icon name. */
        public String getIcon() {
            return string("icon");
        }

        /** Image URL. */
        public Uri getImageUrl() {
            return uri("image");
        }

        /** Light settings: colour, on ms, off ms. */
        public int[] getLightSettings() {
            String value = string("light_settings");
            if (value == null) {
                return null;
            }
            try {
                JSONArray array = new JSONArray(value);
                // Firebase rejects a light_settings array whose length is not exactly 3. This stub
                // reads the first three entries of a longer array.
                return new int[]{Color.parseColor(array.getString(0)), array.getInt(1), array.getInt(2)};
            } catch (JSONException | IllegalArgumentException e) {
                return null;
            }
        }

        /** Link. */
        public Uri getLink() {
            return uri("link");
        }

        /** Local only. */
        public boolean getLocalOnly() {
            return flag("local_only");
        }

        /** Notification priority. */
        public Integer getNotificationPriority() {
            // Firebase returns null for a notification priority outside -2..2. This stub returns
            // any integer the field holds.
            return integer("notification_priority");
        }

        /** Notification count. */
        public Integer getNotificationCount() {
            return integer("notification_count");
        }

        /** Sound. */
        public String getSound() {
            return string("sound");
        }

        /** Sticky. */
        public boolean getSticky() {
            return flag("sticky");
        }

        /** Tag. */
        public String getTag() {
            return string("tag");
        }

        /** Ticker. */
        public String getTicker() {
            return string("ticker");
        }

        /** Title. */
        public String getTitle() {
            return string("title");
        }

        /** Vibrate timings (ms). */
        public long[] getVibrateTimings() {
            String value = string("vibrate_timings");
            if (value == null) {
                return null;
            }
            try {
                // Firebase returns null for vibrate_timings with fewer than two entries. This stub
                // also accepts an empty or one-entry array.
                JSONArray array = new JSONArray(value);
                long[] timings = new long[array.length()];
                for (int i = 0; i < timings.length; i++) {
                    timings[i] = array.getLong(i);
                }
                return timings;
            } catch (JSONException e) {
                return null;
            }
        }

        /** Visibility. */
        public Integer getVisibility() {
            return integer("visibility");
        }
    }
}
