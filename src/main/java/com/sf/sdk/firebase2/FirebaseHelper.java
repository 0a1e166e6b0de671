/*
 * Turns a Firebase RemoteMessage into an SFFirebaseMessage whose notification part is a ready
 * NotificationCompat.Builder, and also wraps token fetching and the Crashlytics user id.
 * toSFMessage starts the notification image download first. buildNotificationInfo then resolves
 * channel, icon, sound, color and click intent from the message and the app's manifest meta-data.
 * Finally attachImage waits up to five seconds for the image. One atomic counter supplies both
 * notification ids and PendingIntent request codes. fetchToken and setUserId first check
 * isAvailable, which goes through FirebaseApp.initializeApp on the application from
 * AppInitializer.
 */
package com.sf.sdk.firebase2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.CommonNotificationBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.ImageDownload;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.app2.AppInitializer;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.util.DeviceIds;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A helper class to wrapper Firebase APIs with compatible interface.
 */
public class FirebaseHelper {
    // Counter used to construct a unique request code for each notification.
    private static final AtomicInteger notificationIdCounter =
            new AtomicInteger((int) SystemClock.elapsedRealtime());

    /**
     * ORs FLAG_IMMUTABLE into the given flags. For example, createContentIntent passes
     * FLAG_ONE_SHOT and gets FLAG_ONE_SHOT | FLAG_IMMUTABLE back.
     */
    private static int withImmutableFlag(int flags) {
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }

    /**
     * Builds the displayable notification for the given message notification.
     */
    public static SFFirebaseMessage.DisplayNotificationInfo buildNotificationInfo(
            Context context, RemoteMessage.Notification notification, Map data) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        PackageManager packageManager = context.getPackageManager();
        // The app's manifest meta-data, read for the default notification icon and color keys used
        // below.
        Bundle applicationInfoMetaData = AppInfo.getMetaData(context.getPackageManager(), context.getPackageName());

        // Must run before the builder is made, because the builder is constructed with this
        // channel id. On API 26 and above, ensureChannel creates the channel when it is missing.
        String channelId = FirebaseHelper.ensureChannel(context, notification.getChannelId());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // Title
        String title = notification.getTitle();
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        // Body
        String body = notification.getBody();
        if (!TextUtils.isEmpty(body)) {
            builder.setContentText(body);
            // The big-text style lets a long body expand. attachImage may later replace it with a
            // picture style.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(body);
            builder.setStyle(bigTextStyle);
        }

        // Icon
        int icon = FirebaseHelper.resolveIcon(
                packageManager, resources, packageName, notification.getIcon(), applicationInfoMetaData);
        builder.setSmallIcon(icon);

        // Sound
        Uri sound = FirebaseHelper.resolveSound(packageName, notification.getSound(), resources);
        if (sound != null) {
            builder.setSound(sound);
        }

        // Notification intent.
        builder.setContentIntent(FirebaseHelper.createContentIntent(context, notification, data));

        // Color
        Integer color = resolveColor(context, notification.getColor(), applicationInfoMetaData);
        if (color != null) {
            builder.setColor(color);
        }

        // Sticky notifications stay after a tap; all others are dismissed when tapped.
        builder.setAutoCancel(!notification.getSticky());

        builder.setLocalOnly(notification.getLocalOnly());
        String ticker = notification.getTicker();
        if (ticker != null) {
            builder.setTicker(ticker);
        }

        Integer notificationCount = notification.getNotificationCount();
        if (notificationCount != null) {
            builder.setNumber(notificationCount);
        }

        Integer visibility = notification.getVisibility();
        if (visibility != null) {
            builder.setVisibility(visibility);
        }

        Integer priority = notification.getNotificationPriority();
        if (priority != null) {
            builder.setPriority(priority);
        }

        Long when = notification.getEventTime();
        if (when != null) {
            builder.setShowWhen(true);
            builder.setWhen(when);
        }

        long[] vibrateTimings = notification.getVibrateTimings();
        if (vibrateTimings != null) {
            builder.setVibrate(vibrateTimings);
        }

        int[] lightSettings = notification.getLightSettings();
        if (lightSettings != null) {
            // The values are read as ARGB color, on-duration and off-duration in milliseconds, so
            // the array is expected to hold at least three values.
            builder.setLights(lightSettings[0], lightSettings[1], lightSettings[2]);
        }

        // Passes a bit mask of the system defaults the message asks for; see buildDefaults.
        builder.setDefaults(buildDefaults(notification));

        // A message without a tag gets an id of its own, so it does not replace the one before.
        return new SFFirebaseMessage.DisplayNotificationInfo(
                TextUtils.isEmpty(notification.getTag()) ? nextRequestCode() : 0, notification.getTag(), builder);
    }

    private static PendingIntent createContentIntent(
            Context context, RemoteMessage.Notification notification, Map data) {
        // Picks the target activity. Without one, this returns null and the builder gets a null
        // content intent.
        Intent intent = createLaunchIntent(context.getPackageName(), context.getPackageManager(), notification);

        if (intent == null) {
            return null;
        }
        // CLEAR_TOP is added on top of any flags createLaunchIntent set, such as NEW_TASK on the
        // click-action path.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (data != null && !data.isEmpty()) {
            Bundle bundle = new Bundle();
            // Entries are cast to String pairs, so every data value is expected to be a string.
            // Each entry becomes a string extra under its own key.
            for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) data.entrySet())) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            intent.putExtras(bundle);
        }

        // A fresh request code each time keeps this PendingIntent from matching an earlier one and
        // reusing its extras. FLAG_ONE_SHOT lets it be sent only once.
        return PendingIntent.getActivity(
                context,
                nextRequestCode(),
                intent,
                withImmutableFlag(PendingIntent.FLAG_ONE_SHOT));
    }

    public static void fetchToken() {
        if (!FirebaseHelper.isAvailable()) {
            return;
        }
        // Stores the token on the platform singleton once the task succeeds. A failed task reports
        // nothing; only exceptions thrown while starting the task are logged.
        try {

            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String token) {
                    Logger2.info("SFSDK", "The firebase token is:" + token);
                    SFPlatformImpl.getInstance2().setFirebaseToken(token);

                }
            });
        } catch (Exception e) {
            Logger2.warn("SFSDK", e.getMessage());
        }
    }

    private static Intent createLaunchIntent(
            String packageName, PackageManager packageManager, RemoteMessage.Notification notification) {
        Intent intent;
        String action = notification.getClickAction();

        // A click action wins over a link, and a link wins over the launcher activity. For
        // example, click action "OPEN_SHOP" gives an intent with that action, limited to this
        // package, with NEW_TASK set.
        if (!TextUtils.isEmpty(action)) {
            intent = new Intent(action);
            intent.setPackage(packageName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }

        Uri link = notification.getLink();

        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(packageName);
            intent.setData(link);
            return intent;
        }

        // May be null when the package has no launcher activity; createContentIntent then returns
        // null.
        intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Logger2.warn("SFSDK", "No activity found to launch app");
        }

        return intent;
    }

    // Fetch and increment the request code to use for next notification.
    private static int nextRequestCode() {
        // incrementAndGet is atomic, so concurrent notifications still get distinct values. The
        // counter starts from elapsedRealtime, cast to int, when the class loads.
        return notificationIdCounter.incrementAndGet();
    }

    /**
     * Resolves the small icon: the custom drawable or mipmap, then the manifest default,
     * then the application icon, then the system default icon.
     */
    private static int resolveIcon(PackageManager pm,
                                   Resources resources,
                                   String packageName,
                                   String customIcon,
                                   Bundle applicationInfoMetaData) {

        // The custom name is tried as a drawable, then as a mipmap. For example, "ic_push" present
        // only in res/mipmap resolves on the second lookup.
        if (!TextUtils.isEmpty(customIcon)) {
            int iconResId = resources.getIdentifier(customIcon, "drawable", packageName);
            if (iconResId != 0 && isValidIcon(resources, iconResId)) {
                return iconResId;
            }

            iconResId = resources.getIdentifier(customIcon, "mipmap", packageName);
            if (iconResId != 0 && isValidIcon(resources, iconResId)) {
                return iconResId;
            }

            Logger2.warn("SFSDK",
                    "Icon resource " + customIcon + " not found. Notification will use default icon.");
        }

        // The manifest default icon is tried next; 0 means the key is absent.
        int iconResId = applicationInfoMetaData.getInt("com.google.firebase.messaging.default_notification_icon",
                0);
        if (iconResId != 0 && isValidIcon(resources, iconResId)) {
            return iconResId;
        }

        // If this lookup throws, iconResId still holds the meta-data value, which was 0 or invalid
        // to get this far. The system default icon is then used.
        try {
            iconResId = AppInfo.getApplicationInfo(pm, packageName, 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.warn("SFSDK",
                    "Couldn't get own application info: " + e);
        }

        if (iconResId == 0 || !isValidIcon(resources, iconResId)) {
            iconResId = android.R.drawable.sym_def_app_icon;
        }

        return iconResId;
    }

    private static boolean isValidIcon(Resources resources, int resId) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Only checked on API 26.
            return true;
        }
        // Loading the drawable both confirms the id exists and shows whether it is adaptive.
        // Either failure returns false, so resolveIcon moves to its next fallback.
        try {
            Drawable icon = resources.getDrawable(resId, null);
            if (icon instanceof AdaptiveIconDrawable) {
                Logger2.error("SFSDK",
                        "Adaptive icons cannot be used in notifications. Ignoring icon id: " + resId);
                return false;
            }
        } catch (Resources.NotFoundException e) {
            Logger2.error("SFSDK",
                    "Couldn't find resource " + resId + ", treating it as an invalid icon");
            return false;
        }

        return true;
    }

    private static Integer resolveColor(
            Context context, String colorString, Bundle applicationInfoMetaData) {
        // Color is not required
        if (!TextUtils.isEmpty(colorString)) {
            try {
                // For example, "#FF0000" parses to 0xFFFF0000. An unparsable string is logged and
                // falls through to the manifest default color.
                return Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                Logger2.warn("SFSDK",
                        "Color is invalid: "
                                + colorString
                                + ". Notification will use "
                                + "default color.");
            }
        }

        int defaultNotificationColorResourceId =
                applicationInfoMetaData.getInt("com.google.firebase.messaging.default_notification_color", 0);
        // Uses the color resource named in the manifest meta-data. When it is absent or missing,
        // null is returned and the builder's color stays unset.
        if (defaultNotificationColorResourceId != 0) {
            try {
                return ContextCompat.getColor(context, defaultNotificationColorResourceId);
            } catch (Resources.NotFoundException e) {
                Logger2.warn("SFSDK",
                        "Cannot find the color resource referenced in AndroidManifest.");
                return null;
            }
        }

        return null;
    }

    private static Uri resolveSound(
            String packageName, String customSound, Resources resources) {
        if (TextUtils.isEmpty(customSound)) {
            return null;
        }

        // Both "default" and a name with no res/raw entry map to the system notification sound.
        if ("default".equals(customSound) || resources.getIdentifier(customSound, "raw", packageName) == 0) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://"
                    + packageName
                    + "/"
                    + "raw"
                    + "/"
                    + customSound);
        }
    }

    private static int buildDefaults(RemoteMessage.Notification notification) {
        // Each requested default adds its Notification.DEFAULT_* bit. For example, default sound
        // and lights give DEFAULT_SOUND | DEFAULT_LIGHTS = 1 | 4 = 5.
        int defaultSetting = 0;

        if (notification.getDefaultSound()) {
            defaultSetting |= Notification.DEFAULT_SOUND;
        }

        if (notification.getDefaultVibrateSettings()) {
            defaultSetting |= Notification.DEFAULT_VIBRATE;
        }

        if (notification.getDefaultLightSettings()) {
            defaultSetting |= Notification.DEFAULT_LIGHTS;
        }

        return defaultSetting;
    }

    /**
     * Returns the notification channel id to use. On API 26 and above the channel is created
     * when it does not exist yet.
     */
    private static String ensureChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Channels do not exist below API 26; the package name only satisfies the builder's
            // constructor.
            return context.getPackageName();
        }
        // An empty id is resolved through CommonNotificationBuilder.getOrCreateChannel with the
        // manifest meta-data; a given id is used as is.
        String channelIdFromManifest = TextUtils.isEmpty(channelId) ? CommonNotificationBuilder.getOrCreateChannel(context,
                channelId, AppInfo.getMetaData(context.getPackageManager(), context.getPackageName())) : channelId;

        if (TextUtils.isEmpty(channelIdFromManifest)) {
            // This is the fallback when neither the message nor that lookup yields an id.
            channelIdFromManifest = context.getPackageName();
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return channelIdFromManifest;
        }

        // The channel is created only when absent, so an existing channel's settings stay
        // untouched.
        if (notificationManager.getNotificationChannel(channelIdFromManifest) == null) {
            // The channel's visible name is its id.
            NotificationChannel channel = new NotificationChannel(channelIdFromManifest, channelIdFromManifest, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        return channelIdFromManifest;
    }

    public static SFFirebaseMessage toSFMessage(Context context, RemoteMessage msg) {
        SFFirebaseMessage message = new SFFirebaseMessage();
        RemoteMessage.Notification notification = msg.getNotification();
        if (notification != null) {
            // The download is started before the builder is built, so both run at once;
            // attachImage waits for it afterwards.
            ImageDownload imageRequest = loadImageRequest(msg.getNotification().getImageUrl());
            SFFirebaseMessage.DisplayNotificationInfo info = FirebaseHelper.buildNotificationInfo(context, notification, msg.getData());
            message.setNotificationInfo(info);
            // info holds this same builder, so the image set here shows up in the stored
            // notification info.
            attachImage(info.notificationBuilder, imageRequest);
        }
        message.setSenderId(msg.getSenderId());
        message.setFrom(msg.getFrom());
        message.setTo(msg.getTo());
        message.setCollapseKey(msg.getCollapseKey());
        message.setMessageId(msg.getMessageId());
        message.setMessageType(msg.getMessageType());
        message.setSentTime(msg.getSentTime());
        message.setTtl(msg.getTtl());
        message.setOriginalPriority(msg.getOriginalPriority());
        message.setPriority(msg.getPriority());
        message.setData(msg.getData());

        return message;
    }

    private static ImageDownload loadImageRequest(Uri imagePathOrUrl) {
        // A null image URI is passed on as null. When create returns null, no download starts and
        // null is returned.
        ImageDownload imageRequest = ImageDownload.create(imagePathOrUrl == null ? null : imagePathOrUrl.toString());

        if (imageRequest != null) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            imageRequest.start(executor);
            // shutdown lets the started download finish but accepts no further tasks, so the
            // thread ends once the image is fetched.
            executor.shutdown();
        }

        return imageRequest;
    }

    private static void attachImage(NotificationCompat.Builder notificationBuilder, ImageDownload imageRequest) {
        if (imageRequest == null)
            return;
        try {
            // Blocks the calling thread for up to five seconds.
            final Bitmap bitmap = Tasks.await(imageRequest.getTask(), 5, TimeUnit.SECONDS);
            notificationBuilder.setLargeIcon(bitmap);
            // Replaces any big-text style. bigLargeIcon(null) hides the large icon while the
            // notification is expanded, so only the big picture shows.
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
        } catch (ExecutionException e) {
            Logger2.warn("SFSDK",
                    "Failed to download image: " + e.getCause());
        } catch (InterruptedException e) {
            Logger2.warn("SFSDK",
                    "Interrupted while downloading image, showing notification without it");
            imageRequest.close();
            // The interrupt flag is set again so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            Logger2.warn("SFSDK",
                    "Failed to download image in time, showing notification without it");
            imageRequest.close();
        }
    }

    public static boolean isAvailable() {
        // Goes through initializeApp on every call. A null result, as when no Firebase options can
        // be loaded, makes fetchToken and setUserId return early.
        return FirebaseApp.initializeApp(AppInitializer.getApplication()) != null;
    }

    public static void setUserId(String userId) {
        if (!FirebaseHelper.isAvailable()) {
            return;
        }
        try {
            if (userId == null) {
                // A null argument is replaced with the device id from DeviceIds.
                userId = DeviceIds.getDeviceId();
            }
            FirebaseCrashlytics.getInstance().setUserId(userId);
        } catch (Exception e) {
            Logger2.warn("SFSDK", e.getMessage());
        }
    }
}
