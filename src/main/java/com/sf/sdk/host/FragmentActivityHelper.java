package com.sf.sdk.host;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sf.sdk.activity.ActivityResultDispatcher;

/**
 * Headless androidx fragment added to a FragmentActivity. Activities started through it report
 * their results here, and its dispatcher hands them, and the activity's destruction, to the
 * listeners.
 */
public class FragmentActivityHelper extends Fragment {
    private static final String TAG = "com.sf.sdk.host.FragmentActivityHelper";

    private final ActivityResultDispatcher dispatcher = new ActivityResultDispatcher();
    /**
     * The last host built on this fragment; kept here because the login channels hold it weakly.
     */
    ActivityHost host;

    public FragmentActivityHelper() {
    }

    /**
     * Returns the activity's helper fragment, adding it first if there is none. It is added at
     * once, so a result can be asked for right away.
     */
    public static FragmentActivityHelper wrap(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof FragmentActivityHelper) {
            return (FragmentActivityHelper) fragment;
        }
        FragmentActivityHelper helper = new FragmentActivityHelper();
        activity.getSupportFragmentManager().beginTransaction().add(helper, TAG).commitNowAllowingStateLoss();
        return helper;
    }

    public static void startActivityForResult(FragmentActivity activity, Intent intent, int requestCode) {
        wrap(activity).startActivityForResult(intent, requestCode);
    }

    public ActivityResultDispatcher getResultDispatcher() {
        return dispatcher;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatcher.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatcher.dispatchDestroy();
        host = null;
    }
}
