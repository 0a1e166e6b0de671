package com.sf.sdk.config2;

import com.sf.sdk.platform2.GooglePlatform;

/**
 * Holds the platform-specific implementation class reference.
 */
public class SdkTargetHolder {
    /**
     * Fixed at compile time, so every reader of this field gets GooglePlatform's class.
     */
    public static final Class targetClass = GooglePlatform.class;
}
