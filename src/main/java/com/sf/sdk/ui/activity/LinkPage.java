/*
 * Upgrades the current account to an email account. Depending on the sf.enter.visitor extra, it
 * starts with a VisitorFragment in visitor mode or with the LinkAccountFragment. Both lead to the
 * email form, whose submit calls UserApi.upgradeAccount with the values kept in fields. On success
 * it steps the link screen back, sets its stage, saves the email account locally and passes the
 * new user to SFPlatformImpl. On failure it sends the code and message to the platform.
 */
package com.sf.sdk.ui.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.base.BaseFragment;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.fragment.AccountFormFragment;
import com.sf.sdk.fragment.LinkAccountFragment;
import com.sf.sdk.fragment.VisitorFragment;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.AccountInfo;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.store.LoginStore;
import com.sf.sdk.user.UserApi;
import com.sf.sdk.util.ResourceUtil;

public class LinkPage extends BaseActivity implements VisitorFragment.VisitorListener,
        LinkAccountFragment.LinkAccountListener, AccountFormFragment.AccountFormListener {
    /**
     * Both are created in onCreate whatever the entry route, so onGoToLink and onShowEmailForm can
     * add them later.
     */
    private LinkAccountFragment linkFragment;
    private AccountFormFragment emailFragment;
    private String email;
    private String password;
    private String emailCode;

    @Override
    public void onSubmit(String email, String password, String emailCode) {
        // Kept in fields because the success callback stores email and password after the
        // request returns.
        this.email = email;
        this.password = password;
        this.emailCode = emailCode;
        performLink();
    }

    @Override
    public void onSwitchAccount() {
        // Switching is handed to the platform, and this page closes right after.
        SFPlatformImpl.getInstance2().switchAccount(this);
        finish();
    }

    @Override
    public void onClose() {
        finish();
    }

    private void performLink() {
        SFUser user = SFPlatformImpl.getInstance2().getCurrentUser();
        // With no logged-in user there is nothing to upgrade. A toast is shown, and neither
        // loading nor analytics starts.
        if (user == null) {
            ResourceUtil.showToast(this, "R.string.sf_user_not_login");
            return;
        }
        showLoading();
        AnalyticsManager.getInstance().notifyLinkBegin(2, user);
        UserApi.upgradeAccount(user, email, password, emailCode, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                onLinked((SFUser) data);
            }

            @Override
            public void onFailed(final int code, final String message) {
                // The failure is logged before the UI work is queued.
                Logger2.error("SFSDK", "Link account failed. code:" + code + "; message:" + message);
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        SFPlatformImpl.getInstance2().onLinkFailure(code, message);
                    }
                });
            }

            public void onLinked(final SFUser user) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The page navigates back and sets stage 2 only while the link screen is
                        // still attached. The local save and the platform callback run in either
                        // case.
                        if (linkFragment != null && linkFragment.isAdded()) {
                            backNavigator.navigateBack();
                            linkFragment.setStage(2);
                        }

                        // The account is stored locally before the platform receives the linked
                        // user.
                        LoginStore.saveEmailAccount(new AccountInfo(email, password));
                        SFPlatformImpl.getInstance2().handleLinkSuccess(user);
                    }
                });
            }
        });
    }

    @Override
    public void onGoToLink() {
        // Adds the same instance made in onCreate each time it is asked.
        addFragment(linkFragment);
    }

    @Override
    public void onShowEmailForm() {
        addFragment(emailFragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three fragments are fetched and configured on every create, so the fields are set
        // even after recreation. Only the entry fragment is added, and only on first creation.
        VisitorFragment fragment = (VisitorFragment) getFragment(VisitorFragment.class);
        fragment.setVisitorMode(true);
        linkFragment = (LinkAccountFragment) getFragment(LinkAccountFragment.class);
        emailFragment = (AccountFormFragment) getFragment(AccountFormFragment.class);
        emailFragment.setMode("link_email");
        boolean visitor = getIntent().getBooleanExtra("sf.enter.visitor", false);
        if (savedInstanceState == null) {
            BaseFragment target;
            if (visitor) {
                target = fragment;
            } else {
                target = linkFragment;
            }
            addFragment(target);
        }
    }

    @Override
    public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
        // Each of the three fragment types gets this activity as its listener when it attaches.
        if (fragment instanceof VisitorFragment) {
            ((VisitorFragment) fragment).setListener(this);
        } else if (fragment instanceof LinkAccountFragment) {
            ((LinkAccountFragment) fragment).setListener(this);
        } else if (fragment instanceof AccountFormFragment) {
            ((AccountFormFragment) fragment).setListener(this);
        }
    }
}
