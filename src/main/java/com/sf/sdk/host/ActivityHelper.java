package com.sf.sdk.host;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import com.sf.sdk.activity.ActivityResultDispatcher;

/**
 * Headless platform fragment added to a plain Activity. Activities started through it report their
 * results here, and its dispatcher hands them, and the activity's destruction, to the listeners.
 */
public class ActivityHelper extends Fragment {
    private static final String TAG = "com.sf.sdk.host.ActivityHelper";

    private final ActivityResultDispatcher dispatcher = new ActivityResultDispatcher();
    /**
     * The last host built on this fragment; kept here because the login channels hold it weakly.
     */
    ActivityHost host;

    public ActivityHelper() {
    }

    /**
     * Returns the activity's helper fragment, adding it first if there is none.
     */
    public static ActivityHelper wrap(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        Fragment fragment = manager.findFragmentByTag(TAG);
        if (fragment instanceof ActivityHelper) {
            return (ActivityHelper) fragment;
        }
        ActivityHelper helper = new ActivityHelper();
        manager.beginTransaction().add(helper, TAG).commitAllowingStateLoss();
        manager.executePendingTransactions();
        return helper;
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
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
