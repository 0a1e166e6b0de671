package com.sf.sdk.platform2;

import android.app.Activity;

import com.sf.sdk.SFResultListener;

import java.util.List;

/**
 * Store-specific part of the SDK, made from SdkTargetHolder.targetClass: the store's review flow,
 * its push token and user id, and the plugins (PluginInfo) that only this store brings.
 */
public interface Platform {

    void requestReview(Activity activity, SFResultListener<Boolean> listener);

    /**
     * Called after each successful init.
     */
    void refresh();

    void syncUserId(String uid);

    List getProviders();
}
