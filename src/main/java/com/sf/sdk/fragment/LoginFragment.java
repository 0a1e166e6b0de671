/*
 * Shows the e-mail login form, pre-filled from LoginStore's saved e-mail account, and routes its
 * links to the listener. Login checks both fields, shows the activity's loading view, reports the
 * start to analytics and calls UserApi.login, posting each result to the UI thread. On success the
 * loading view is hidden, the e-mail and password are saved, and the user goes to SFPlatformImpl
 * and then to the listener. On failure the error is logged and the loading view is hidden. A toast
 * is shown only for a wrong e-mail or password, and the platform's failure handler is told.
 */
package com.sf.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.base.BaseActivity;
import com.sf.sdk.base.BaseFragment;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.UiHelper;
import com.sf.sdk.model.AccountInfo;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.store.LoginStore;
import com.sf.sdk.user.UserApi;
import com.sf.sdk.util.ErrorUtil;
import com.sf.sdk.util.ResourceUtil;

/**
 * The e-mail login form, filled in from the saved e-mail account. Links go to the password reset
 * and register pages, Back to the chooser.
 */
public class LoginFragment extends BaseFragment {
    private LoginListener listener;
    private TextView emailView;
    private TextView passwordView;

    public interface LoginListener {
        /**
         * Back to the login chooser.
         */
        void onEmailBack();

        void onGoToRegister();

        void onGoToResetPassword();

        void onLoginSuccess(SFUser user);

        void onClose();
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateLayout(inflater, container, "sf_fragment_login_email");
        emailView = (TextView) findView(root, "sf_email");
        passwordView = (TextView) findView(root, "sf_password");
        // Null when no e-mail login has been saved, and the fields then stay empty. login() saves
        // a new pair after each success.
        AccountInfo account = LoginStore.getEmailAccount();
        if (account != null) {
            emailView.setText(account.getEmail());
            passwordView.setText(account.getPassword());
        }
        onClick(root, "sf_login_submit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        onClick(root, "sf_forget_password", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGoToResetPassword();
                }
            }
        });
        onClick(root, "sf_register", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGoToRegister();
                }
            }
        });
        onClick(root, "sf_back", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmailBack();
                }
            }
        });
        onClick(root, "sf_close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        return root;
    }

    /**
     * The activity must be a BaseActivity, since loading is shown and hidden through that cast.
     */
    private void login() {
        final Activity activity = getActivity();
        // The || short-circuits, so an empty e-mail stops the checks before the password is looked
        // at.
        if (UiHelper.checkInputEmpty(activity, emailView, "R.string.sf_email_empty")
                || UiHelper.checkInputEmpty(activity, passwordView, "R.string.sf_password_empty")) {
            return;
        }
        // Read before the request, so the pair saved on success is the one that was sent, not
        // whatever the fields hold later.
        final String email = emailView.getText().toString();
        final String password = passwordView.getText().toString();
        ((BaseActivity) activity).showLoading();
        // Marks the start of an e-mail login for analytics before the request goes out.
        AnalyticsManager.getInstance().notifyLoginBegin(AccountType.Email);
        UserApi.login(email, password, new RequestCallback() {
            @Override
            public void onSuccess(final Object data) {
                // Posted to the UI thread because the loading view and the listener's UI work run
                // here.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) activity).hideLoading();
                        // data is cast to SFUser, so any other type would throw ClassCastException
                        // here.
                        SFUser user = (SFUser) data;
                        // Saved only after a successful login, so a failed attempt never
                        // overwrites the stored pair.
                        LoginStore.saveEmailAccount(new AccountInfo(email, password));
                        // The platform receives the user before the listener runs.
                        SFPlatformImpl.getInstance2().loginUser(user);
                        if (listener != null) {
                            listener.onLoginSuccess(user);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                // Logged on the calling thread, before the UI post.
                Logger2.error("SFSDK", "Email login failed. code:" + code + "; message:" + message);
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) activity).hideLoading();
                        // The platform shows nothing for a wrong e-mail or password, so the form
                        // does.
                        if (code == ErrorCode.ACCOUNT_PASSWORD_WRONG) {
                            ResourceUtil.showToast(activity, ErrorUtil.getErrorMessage(code, message));
                        }
                        // Called for every failure code, including the wrong-password case that
                        // also gets a toast.
                        SFPlatformImpl.getInstance2().onLoginFailure(code, message);
                    }
                });
            }
        });
    }
}
