/*
 * Resets a password through an AccountFormFragment in reset mode and then sends the user to the
 * email login. The submitted account, code and new password are kept in fields and passed to
 * UserApi.resetPassword. Both outcomes pass through ThreadHelper.runOnUiThread, hide loading and
 * show a toast. On success, LoginPage opens on its email form and this page closes.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.fragment.AccountFormFragment;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.UiHelper;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.user.UserApi;
import com.sf.sdk.util.ErrorUtil;
import com.sf.sdk.util.ResourceUtil;

/**
 * Reset password.
 */
public class ResetPasswordPage extends BaseActivity implements AccountFormFragment.ResetListener {
    private String account;
    private String newPassword;
    private String emailCode;

    @Override
    public void onSubmit(String account, String emailCode, String newPassword) {
        this.account = account;
        this.emailCode = emailCode;
        this.newPassword = newPassword;
        performReset();
    }

    @Override
    public void onClose() {
        finish();
    }

    private void performReset() {
        showLoading();
        UserApi.resetPassword(account, newPassword, emailCode, new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The toast is shown with this activity just before goToLogin finishes it.
                        ResourceUtil.showToast(activity, "R.string.sf_reset_password_success");
                        goToLogin();
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                Logger2.error("SFSDK", "doReset failed. code:" + code + "; message:" + message);
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // ErrorUtil maps the server code and message to the toast text, and the
                        // form stays open for another try.
                        String msg = ErrorUtil.getErrorMessage(code, message);
                        ResourceUtil.showToast(activity, msg);
                    }
                });
            }
        });
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginPage.class);
        intent.putExtra("sf.enter.email", true);
        // This is the same hand-off as from RegisterPage: the email flag makes LoginPage start on
        // the email form, using request code 8002.
        UiHelper.startActivityForResult(this, intent, 8002);
        finish();
    }

    @Override
    public void onGoToRegister() {
        Intent intent = new Intent(this, RegisterPage.class);
        UiHelper.startActivityForResult(this, intent, 8003);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is applied on every create, and the fragment is added only on first creation.
        AccountFormFragment fragment = (AccountFormFragment) getFragment(AccountFormFragment.class);
        fragment.setMode("reset_password");
        if (savedInstanceState == null) {
            addFragment(fragment);
        }
    }

    @Override
    public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
        if (fragment instanceof AccountFormFragment) {
            ((AccountFormFragment) fragment).setListener(this);
        }
    }
}
