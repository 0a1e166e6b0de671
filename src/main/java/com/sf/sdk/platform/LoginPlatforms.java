/*
 * Maps numeric login platform ids to display names and holds a fixed list of app package names.
 */
package com.sf.sdk.platform;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginPlatforms {

    public static final List<String> FACEBOOK_PACKAGES = Arrays.asList("com.facebook.katana", "com.gbox.com.facebook.katana", "com.facebook.lite");

    /**
     * Ids not listed here, such as 5, make getPlatformName return null.
     */
    private static final Map<Integer, String> PLATFORM_NAMES = new HashMap<Integer, String>() {
        {
            put(1, "Visitor");

            put(2, "Email");
            put(3, "Google");
            put(4, "Facebook");

            put(6, "HuaWei");
        }
    };

    public static String getPlatformName(int platformId) {
        return PLATFORM_NAMES.get(platformId);
    }

}
