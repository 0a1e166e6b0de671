package com.sf.sdk.login;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sf.sdk.app2.AppInitializer;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.util.ConfigCodec;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * App and package helpers: versions, opening links and the store, installed apps, meta-data.
 */
public class AppInfo {

    private static final String SDK_VERSION = "1.0.0";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The app's versionName, "" when it cannot be read.
     */
    public static String getAppVersion() {
        Context context = AppInitializer.getApplication();
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static ApplicationInfo getApplicationInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return packageManager.getApplicationInfo(packageName, flags);
    }

    /**
     * The application's manifest meta-data; an empty Bundle when there is none, never null.
     */
    public static Bundle getMetaData(PackageManager packageManager, String packageName) {
        try {
            Bundle metaData = getApplicationInfo(packageManager, packageName, PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /**
     * Event params as a Bundle: whole numbers as long, other numbers as double, booleans as
     * boolean, anything else as its String.valueOf. Null keys and values are left out.
     */
    public static Bundle toBundle(Map params) {
        Bundle bundle = new Bundle();
        if (params == null) {
            return bundle;
        }
        for (Object entry : params.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            Object value = e.getValue();
            if (e.getKey() == null || value == null) {
                continue;
            }
            String key = String.valueOf(e.getKey());
            if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    /**
     * Opens the link in a viewer app (ACTION_VIEW, new task). False for an empty link or when no
     * app can open it.
     */
    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the package's page in the store app, or on the store's web site when no store app
     * takes the market link.
     */
    public static void openAppStore(Context context, String packageName) {
        if (!openUrl(context, "market://details?id=" + packageName)) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * True when any of the packages is installed.
     */
    public static boolean isPackageInstalled(Context context, List<String> packageNames) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packageNames) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, try the next one
            }
        }
        return false;
    }

    /**
     * With the Facebook app installed, a Facebook web link becomes a link that the app opens
     * itself (fb://facewebmodal/f?href=...); otherwise the link is returned as given.
     */
    public static String resolveFacebookUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || context == null) {
            return url;
        }
        if (isPackageInstalled(context, Collections.singletonList(FACEBOOK_PACKAGE))) {
            return "fb://facewebmodal/f?href=" + url;
        }
        return url;
    }

    /**
     * Role types of SFRoleData: 1 create, 2 enter game, 3 level up, 4 exit game.
     */
    public static boolean isValidRoleType(int type) {
        return type >= 1 && type <= 4;
    }

    /**
     * The customer-service link with the game and user appended as query parameters appID, uid
     * and name (URL-encoded). An empty link or a null user gives the link unchanged.
     */
    public static String buildServiceUrl(String url, SFUser user) {
        if (TextUtils.isEmpty(url) || user == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?");
        sb.append("appID=").append(encode(SdkSettings.getInstance().getAppId()));
        sb.append("&uid=").append(encode(user.getUid()));
        sb.append("&name=").append(encode(user.getName()));
        return sb.toString();
    }

    /**
     * The same as buildServiceUrl.
     */
    public static String buildUrl(String url, SFUser user) {
        return buildServiceUrl(url, user);
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    private static String encode(String value) {
        return value == null ? "" : ConfigCodec.encode(value, "UTF-8");
    }
}
