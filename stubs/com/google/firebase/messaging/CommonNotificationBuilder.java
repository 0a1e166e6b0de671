/* Stand-in for Firebase Messaging's CommonNotificationBuilder (public here): picks the notification channel
 * when a message names none: the given one if it exists, else the manifest's default_notification_channel_id,
 * else a fallback channel, which it creates. */
package com.google.firebase.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

public class CommonNotificationBuilder {
    private static final String METADATA_DEFAULT_CHANNEL_ID =
            "com.google.firebase.messaging.default_notification_channel_id";
    private static final String FALLBACK_CHANNEL_ID = "fcm_fallback_notification_channel";

    public static String getOrCreateChannel(Context context, String channelId, Bundle metaData) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (!TextUtils.isEmpty(channelId) && notificationManager.getNotificationChannel(channelId) != null) {
            return channelId;
        }
        String manifestChannelId = metaData == null ? null : metaData.getString(METADATA_DEFAULT_CHANNEL_ID);
        if (!TextUtils.isEmpty(manifestChannelId)) {
            return manifestChannelId;
        }
        if (notificationManager.getNotificationChannel(FALLBACK_CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(FALLBACK_CHANNEL_ID,
                    "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return FALLBACK_CHANNEL_ID;
    }
}
