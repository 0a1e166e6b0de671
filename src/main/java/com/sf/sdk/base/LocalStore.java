package com.sf.sdk.base;

import com.sf.sdk.util.LocalStorage;

/**
 * Persistent string store of the payment handler, its keys kept apart per app id.
 */
public class LocalStore {

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String get(String appId, String key) {
        return LocalStorage.getString(appId + "." + key, "");
    }

    public static void put(String appId, String key, String value) {
        LocalStorage.putString(appId + "." + key, value);
    }
}
