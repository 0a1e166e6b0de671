/*
 * Shows either the community screen or the contact screen, chosen by the boolean extra
 * sf.enter.community, and acts on their link callbacks. AppInfo.buildUrl first combines a support
 * link with the current user, while a community link opens as given.
 */
package com.sf.sdk.ui.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.base.BaseFragment;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.fragment.CommunityFragment;
import com.sf.sdk.fragment.ContactFragment;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.util.ResourceUtil;

public class ContactPage extends BaseActivity implements ContactFragment.ContactListener,
        CommunityFragment.CommunityListener {
    @Override
    public void onContactSupport(String link) {
        // A support link needs a logged-in user; without one, a not-logged-in toast appears and
        // nothing opens.
        SFUser userInfo = SFPlatformImpl.getInstance2().getCurrentUser();
        if (userInfo == null) {
            ResourceUtil.showToast(activity, ResourceUtil.getString(activity, "R.string.sf_user_not_login"));
            return;
        }
        String url = AppInfo.buildUrl(link, userInfo);
        // The URL is opened with the Application context rather than this activity.
        AppInfo.openUrl(getApplication(), url);
    }

    @Override
    public void onOpenLink(String link) {
        AppInfo.openUrl(getApplication(), link);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean community = getIntent().getBooleanExtra("sf.enter.community", false);
        // A fragment is added only on first creation. On recreation the restored fragment is
        // reused, and onAttachFragment rewires its listener.
        if (savedInstanceState == null) {
            BaseFragment target;
            if (community) {
                CommunityFragment fragment = (CommunityFragment) getFragment(CommunityFragment.class);
                target = fragment;
            } else {
                ContactFragment fragment = (ContactFragment) getFragment(ContactFragment.class);
                target = fragment;
            }
            addFragment(target);
        }
    }

    @Override
    public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
        // Each of the two fragment types gets this activity as its listener; any other fragment is
        // left alone.
        if (fragment instanceof ContactFragment) {
            ((ContactFragment) fragment).setListener(this);
        } else if (fragment instanceof CommunityFragment) {
            ((CommunityFragment) fragment).setListener(this);
        }
    }
}
