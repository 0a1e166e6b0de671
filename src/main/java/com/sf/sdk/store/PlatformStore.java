/*
 * Keeps the selected platform's id and name as two LocalStorage strings; savePlatform writes both
 * together, and each getter reads one back.
 */
package com.sf.sdk.store;

import com.sf.sdk.util.LocalStorage;

public class PlatformStore {

    public static String getPlatformId() {
        return LocalStorage.getString("sf.store.platform_id");
    }

    public static void savePlatform(String id, String name) {
        LocalStorage.putString("sf.store.platform_id", id);
        LocalStorage.putString("sf.store.platform_name", name);
    }

    public static String getPlatformName() {
        return LocalStorage.getString("sf.store.platform_name");
    }
}
