package com.sf.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.base.BaseFragment;
import com.sf.sdk.host.ActivityHelper;
import com.sf.sdk.host.FragmentActivityHelper;
import com.sf.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * UI Helper utilities
 * Handles fragments, input validation, and activity utilities.
 */
public class UiHelper {

    /**
     * Show a fragment in the activity's container under the given tag
     */
    public static void addFragmentWithTag(BaseActivity activity, Fragment fragment, String tag) {
        // The fragment list is read before the new fragment is placed, so both size checks see the
        // state before this call.
        // Only the pages count: a headless result fragment of a login is kept out.
        List fragments = new ArrayList();
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment) {
                fragments.add(f);
            }
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // The first fragment gets no animation and no back-stack entry. Back from it therefore
        // leaves the activity instead of popping to an empty container.
        if (fragments.size() != 0) {
            ft.setCustomAnimations(
                    ResourceUtil.getResourceId(activity, "R.anim.sf_push_in_left"),
                    ResourceUtil.getResourceId(activity, "R.anim.sf_push_out_left"),
                    ResourceUtil.getResourceId(activity, "R.anim.sf_push_in_right"),
                    ResourceUtil.getResourceId(activity, "R.anim.sf_push_out_right")
            );
        }
        ft.add(activity.getContainerId(), fragment, tag);
        if (fragments.size() != 0) {
            // The last existing fragment is hidden. The step is then recorded on the back
            // stack under tag, so Back reverses it.
            ft.hide((Fragment) fragments.get(fragments.size() - 1)).addToBackStack(tag);
        }
        ft.commit();
    }

    /**
     * Show a fragment tagged with its canonical class name
     */
    public static void addFragment(BaseActivity activity, Fragment fragment) {
        // getCanonicalName returns null for anonymous and local classes, and that null becomes the
        // tag.
        addFragmentWithTag(activity,fragment,fragment.getClass().getCanonicalName());
    }

    /**
     * Check if a TextView is missing or empty and show toast if empty
     */
    public static boolean checkInputEmpty(Activity activity, TextView editText,
                                           String errorResName) {
        // A missing view counts as empty but shows no toast.
        if (editText == null) {
            return true;
        }
        // Only truly empty text fails. Whitespace-only input passes.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            Toast.makeText(activity, ResourceUtil.getString(activity, errorResName),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Find existing fragment or create a new one
     */
    public static Fragment findOrCreateFragment(Class fragmentClass,
                                            FragmentActivity activity, String tag) {
        // A found fragment is returned even if it is not of fragmentClass.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            return fragment;
        }
        try {
            // Needs an accessible no-arg constructor. If reflection fails, null is returned.
            return (Fragment) fragmentClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Start activity for result with proper handling for FragmentActivity
     */
    public static void startActivityForResult(Activity activity, Intent intent,
                                               int requestCode) {
        if (activity instanceof FragmentActivity) {
            FragmentActivityHelper.startActivityForResult((FragmentActivity)activity,intent,requestCode);
        } else {
            ActivityHelper.startActivityForResult(activity,intent,requestCode);
        }
    }
}
