package com.sf.sdk.user;

import android.content.Context;

import com.sf.sdk.app2.SdkSettings;

/**
 * Keeps the SDK settings in step with the user who just logged in.
 */
public class UserSync {

    public static void onLogin(Context context, String uid) {
        SdkSettings.getInstance().setUserId(uid);
    }
}
