package com.sf.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sf.sdk.app2.AppInitializer;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Ids of this device and install. The device id is made once (a random UUID) and kept in
 * LocalStorage; the device uid, used as the visitor account id, is the Android ID, or the device
 * id where there is none.
 */
public class DeviceIds {

    private static final String KEY_DEVICE_ID = "sf.device.id";
    private static final String KEY_VISITOR_UID = "sf.device.visitor_uid";

    private static String deviceId;
    private static volatile String advertisingId = "";

    /**
     * Makes (or reads) the device id ahead of the first request and reads the advertising id from
     * Google Play services (not on the main thread).
     */
    public static void init(Context context) {
        getDeviceId();
        try {
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = LocalStorage.getString(KEY_DEVICE_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                LocalStorage.putString(KEY_DEVICE_ID, deviceId);
            }
        }
        return deviceId;
    }

    /**
     * The advertising id; "" until init has read it.
     */
    public static String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Settings.Secure.ANDROID_ID, "" when the system has none.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * The id of the visitor account bound to this device.
     */
    public static String getDeviceUid() {
        String androidId = getAndroidId(AppInitializer.getApplication());
        return TextUtils.isEmpty(androidId) ? getDeviceId() : androidId;
    }

    /**
     * The uid of the last visitor login, or the device uid when none is saved.
     */
    public static String getVisitorUid() {
        String uid = LocalStorage.getString(KEY_VISITOR_UID);
        return TextUtils.isEmpty(uid) ? getDeviceUid() : uid;
    }

    public static void saveVisitorUid(String uid) {
        LocalStorage.putString(KEY_VISITOR_UID, uid);
    }

    /**
     * The Wi-Fi interface's hardware address as "aa:bb:..", "" where the system hides it.
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * "tablet" for a large or extra-large screen, else "phone".
     */
    public static String getDeviceType(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    /**
     * The screen density in dots per inch, e.g. "420".
     */
    public static String getDeviceDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }
}
