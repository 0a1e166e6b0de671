package com.sf.sdk.host;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sf.sdk.activity.ActivityResultDispatcher;

/**
 * The caller's Activity seen through its headless result fragment (androidx for a
 * FragmentActivity, platform otherwise), so SDK code can start activities for a result and hear of
 * results and destruction without changing the caller's Activity.
 */
public class ActivityHost {
    private final FragmentActivityHelper supportHelper;
    private final ActivityHelper nativeHelper;

    public ActivityHost(FragmentActivityHelper helper) {
        this.supportHelper = helper;
        this.nativeHelper = null;
        helper.host = this;
    }

    public ActivityHost(ActivityHelper helper) {
        this.supportHelper = null;
        this.nativeHelper = helper;
        helper.host = this;
    }

    public Activity getActivity() {
        return supportHelper != null ? supportHelper.getActivity() : nativeHelper.getActivity();
    }

    public ActivityResultDispatcher getResultDispatcher() {
        return supportHelper != null ? supportHelper.getResultDispatcher() : nativeHelper.getResultDispatcher();
    }

    public ActivityResultDispatcher getResultAdapter() {
        return getResultDispatcher();
    }

    /**
     * True while the helper fragment is added to a live activity.
     */
    public boolean isAttached() {
        Activity activity = getActivity();
        boolean added = supportHelper != null ? supportHelper.isAdded() : nativeHelper.isAdded();
        return added && activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public boolean isValid() {
        return isAttached();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (supportHelper != null) {
            supportHelper.startActivityForResult(intent, requestCode);
        } else {
            nativeHelper.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The androidx fragment, or null for a plain Activity.
     */
    public Fragment getSupportFragment() {
        return supportHelper;
    }

    /**
     * The platform fragment, or null for a FragmentActivity.
     */
    public android.app.Fragment getFragment() {
        return nativeHelper;
    }

    public android.app.Fragment getNativeFragment() {
        return getFragment();
    }
}
