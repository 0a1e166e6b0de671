/*
 * Registers a new email account through one AccountFormFragment in register mode. Submitted values
 * are kept in fields and sent with UserApi.register. On success the page closes, stores the email
 * and password locally, and logs the new user in through SFPlatformImpl. Failures are logged and
 * passed to the platform's login-failure handler. The form's listener is cleared on destroy.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.fragment.AccountFormFragment;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.UiHelper;
import com.sf.sdk.model.AccountInfo;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.store.LoginStore;
import com.sf.sdk.user.UserApi;

public class RegisterPage extends BaseActivity implements AccountFormFragment.RegisterListener {
    /**
     * These are the last submitted values. The success callback reads email and password after the
     * request returns.
     */
    private String email;
    private String password;
    private String emailCode;
    private AccountFormFragment registerFragment;

    @Override
    public void onGoToLogin() {
        Intent intent = new Intent(this, LoginPage.class);
        intent.putExtra("sf.enter.email", true);
        // Setting sf.enter.email to true makes LoginPage open its email form first; this page
        // finishes right after starting it.
        UiHelper.startActivityForResult(this, intent, 8002);
        finish();
    }

    @Override
    public void onSubmit(String email, String password, String emailCode) {
        this.email = email;
        this.password = password;
        this.emailCode = emailCode;
        performRegister();
    }

    private void performRegister() {
        showLoading();
        UserApi.register(email, password, emailCode, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                onRegistered((SFUser) data);
            }

            @Override
            public void onFailed(final int code, final String message) {
                Logger2.error("SFSDK", "Register failed. code:" + code + "; message:" + message);
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Registration errors go through the same platform path as login failures.
                        SFPlatformImpl.getInstance2().onLoginFailure(code, message);
                    }
                });
            }
        
            public void onRegistered(final SFUser user) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The page finishes before the save and login, which use only the fields
                        // and the returned user.
                        finish();
                        LoginStore.saveEmailAccount(new AccountInfo(email, password));
                        SFPlatformImpl.getInstance2().loginUser(user);
                    }
                });
            }
        });
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is set on every create, while the fragment is added only on first creation.
        registerFragment = (AccountFormFragment) getFragment(AccountFormFragment.class);
        registerFragment.setMode("register");
        if (savedInstanceState == null) {
            addFragment(registerFragment);
        }
    }

    @Override
    public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
        if (fragment instanceof AccountFormFragment) {
            ((AccountFormFragment) fragment).setListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registerFragment != null) {
            // A typed null local selects the AccountFormListener overload; a bare null could match
            // several setListener overloads.
            AccountFormFragment.AccountFormListener listener = null;
            registerFragment.setListener(listener);
        }
    }
}
