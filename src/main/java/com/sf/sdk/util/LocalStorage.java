package com.sf.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sf.sdk.app2.AppInitializer;

/**
 * The SDK's persistent key/value store: one SharedPreferences file of the application that
 * AppInitializer holds. Writes are applied asynchronously, reads see them at once.
 */
public class LocalStorage {

    private static final String PREFS_NAME = "sf_sdk_storage";

    private static SharedPreferences prefs() {
        return AppInitializer.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when the key is not stored.
     */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
