/*
 * Picks and swaps the login screens and routes to linking, registration and password reset. Each
 * route to another page starts it for a result through UiHelper with its own request code and then
 * finishes this page. The fromEmail flag is read once from sf.enter.email. It decides both the
 * first screen and how the two back callbacks move between the email-related fragments.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.base.BaseFragment;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.fragment.EmailLoginFragment;
import com.sf.sdk.fragment.LoginFragment;
import com.sf.sdk.fragment.VisitorFragment;
import com.sf.sdk.login.UiHelper;
import com.sf.sdk.platform2.SFPlatformImpl;

/**
 * The login page.
 */
public class LoginPage extends BaseActivity implements VisitorFragment.VisitorListener,
        EmailLoginFragment.EmailListener, LoginFragment.LoginListener {
    private EmailLoginFragment emailLoginFragment;
    private boolean fromEmail;
    private LoginFragment emailFragment;

    @Override
    public void onLoginSuccess(SFUser user) {
        // A visitor login also opens LinkPage in visitor mode. This page still sets RESULT_OK and
        // closes afterwards.
        if (user.getAccountType() == AccountType.Visitor) {
            Intent intent = new Intent(this, LinkPage.class);
            intent.putExtra("sf.enter.visitor", true);
            UiHelper.startActivityForResult(this, intent, 8001);
        }
        setResult(RESULT_OK);
        // finish after a short delay
        Window window = getWindow();
        // The delayed finish is posted on the window's decor view, so it runs on the UI thread
        // after this method returns.
        window.getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    @Override
    public void onGoToLink() {
        Intent intent = new Intent(this, LinkPage.class);
        intent.putExtra("sf.enter.visitor", false);
        UiHelper.startActivityForResult(this, intent, 8001);
        finish();
    }

    @Override
    public void onGoToResetPassword() {
        Intent intent = new Intent(this, ResetPasswordPage.class);
        UiHelper.startActivityForResult(this, intent, 8004);
        finish();
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onEmailBack() {
        // When entered with sf.enter.email, this back action adds emailLoginFragment; otherwise it
        // pops through the back navigator.
        if (fromEmail) {
            addFragment(emailLoginFragment);
        } else {
            backNavigator.navigateBack();
        }
    }

    @Override
    public void onGoToRegister() {
        Intent intent = new Intent(this, RegisterPage.class);
        UiHelper.startActivityForResult(this, intent, 8003);
        finish();
    }

    @Override
    public void onBack() {
        // This mirrors onEmailBack: with fromEmail it pops, and without it, it adds the email
        // LoginFragment.
        if (fromEmail) {
            backNavigator.navigateBack();
        } else {
            addFragment(emailFragment);
        }
    }

    @Override
    public void onSwitchAccount() {
        addFragment(emailLoginFragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VisitorFragment visitorFragment = (VisitorFragment) getFragment(VisitorFragment.class);
        visitorFragment.setVisitorMode(false);
        emailLoginFragment = (EmailLoginFragment) getFragment(EmailLoginFragment.class);
        emailFragment = (LoginFragment) getFragment(LoginFragment.class);
        fromEmail = getIntent().getBooleanExtra("sf.enter.email", false);
        if (savedInstanceState == null) {
            BaseFragment target;
            // Email entry or a social login that is not ready forces the LoginFragment, and both
            // checks come before the single-account check. For example, fromEmail false, social
            // ready and single-account true gives the VisitorFragment.
            if (fromEmail || !SdkSettings.getInstance().isSocialLoginReady()) {
                target = emailFragment;
            } else if (SFPlatformImpl.getInstance2().isSingleAccountLogin()) {
                // The visitor screen is added here, and the return skips the shared addFragment
                // below.
                addFragment(visitorFragment);
                return;
            } else {
                target = emailLoginFragment;
            }
            addFragment(target);
        }
    }

    @Override
    public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
        if (fragment instanceof VisitorFragment) {
            ((VisitorFragment) fragment).setListener(this);
        } else if (fragment instanceof EmailLoginFragment) {
            ((EmailLoginFragment) fragment).setListener(this);
        } else if (fragment instanceof LoginFragment) {
            ((LoginFragment) fragment).setListener(this);
        }
    }

}
