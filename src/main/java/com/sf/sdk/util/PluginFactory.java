package com.sf.sdk.util;

import com.sf.sdk.log.Logger2;

/**
 * Creates plugin and platform objects from their classes through the public no-arg constructor.
 */
public class PluginFactory {

    /**
     * Returns null for a null class or when the object cannot be created.
     */
    public static Object create(Class clazz) {
        if (clazz == null) {
            return null;
        }
        return newInstance(clazz);
    }

    public static Object newInstance(Class clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Logger2.error("SFSDK", "Create instance of " + clazz + " failed: " + e);
            return null;
        }
    }
}
