/*
 * Builds one e-mail form whose labels, visible views and submit argument order depend on the mode
 * string. The view is configured once, in onCreateView, so setMode must come before that. Send
 * code checks the e-mail, disables its button and calls UserApi.sendEmailCode with a per-mode
 * type; both results are posted to the UI thread to re-enable the button and show a toast. Submit
 * checks the required fields and passes them to the listener, whose subtype decides which extra
 * links do anything. In delete mode a CancelListener is asked to show the deletion notice when the
 * view is first created.
 */
package com.sf.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sf.sdk.base.BaseFragment;
import com.sf.sdk.login.UiHelper;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.user.UserApi;
import com.sf.sdk.util.ErrorUtil;
import com.sf.sdk.util.ResourceUtil;

/**
 * The e-mail form of four pages, chosen by mode: "register" (e-mail, password, code),
 * "reset_password" (e-mail, code, new password), "link_email" (e-mail, password, code) and
 * "delete_account" (e-mail, code). The code is sent to the e-mail with Send code; Submit hands the
 * fields to the listener.
 */
public class AccountFormFragment extends BaseFragment {
    /**
     * Any value other than the three checked modes is handled as register in getValidType, field
     * visibility and submit order, while string lookups use the mode name as given.
     */
    private String mode = "register";
    private AccountFormListener listener;
    private TextView emailView;
    private TextView passwordView;
    private TextView codeView;
    /**
     * Kept so setLoading can disable it while a code request runs.
     */
    private View sendCodeView;

    public interface AccountFormListener {
        void onSubmit(String email, String password, String code);

        void onClose();
    }

    /**
     * onGoToLogin is reached only through the To login link, which is visible only in register
     * mode.
     */
    public interface RegisterListener extends AccountFormListener {
        void onGoToLogin();
    }

    /**
     * onSubmit is given (account, code, newPassword) in this mode.
     */
    public interface ResetListener extends AccountFormListener {
        void onGoToRegister();
    }

    /**
     * onSubmit is given (email, "", code) in this mode.
     */
    public interface CancelListener extends AccountFormListener {
        /**
         * forced is true when the form opens in delete mode and false when the user taps the
         * notice link.
         */
        void onShowCancelDialog(boolean forced);

        void onProtocolClick();

        /**
         * Told when a code request starts and ends, so the host can show or hide its own progress
         * view.
         */
        void onLoadingChanged(boolean isLoading);
    }

    /**
     * Must not be null, because getValidType switches on it. Changing it after the view exists
     * affects only getValidType and submit, not the views already configured.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setListener(AccountFormListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateLayout(inflater, container, "sf_fragment_account_form");
        emailView = (TextView) findView(root, "sf_email");
        passwordView = (TextView) findView(root, "sf_password");
        codeView = (TextView) findView(root, "sf_code");
        sendCodeView = findView(root, "sf_send_code");
        boolean delete = "delete_account".equals(mode);
        ((TextView) findView(root, "sf_form_title")).setText(getStringByName("sf_form_title_" + mode));
        ((TextView) findView(root, "sf_submit")).setText(getStringByName("sf_form_submit_" + mode));
        // In reset mode the password field holds the new password; submit moves it to the third
        // argument.
        if ("reset_password".equals(mode)) {
            passwordView.setHint(getStringByName("sf_new_password_hint"));
        }
        // Delete mode hides the password field, and submit also skips its empty check.
        setVisible(root, "sf_password", !delete);
        setVisible(root, "sf_to_login", "register".equals(mode));
        setVisible(root, "sf_to_register", "reset_password".equals(mode));
        setVisible(root, "sf_protocol", delete);
        setVisible(root, "sf_notice", delete);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        onClick(root, "sf_submit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        onClick(root, "sf_to_login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link is wired in every mode, but it does nothing unless the listener has
                // the matching subtype. Visibility is what limits it to its mode.
                if (listener instanceof RegisterListener) {
                    ((RegisterListener) listener).onGoToLogin();
                }
            }
        });
        onClick(root, "sf_to_register", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener instanceof ResetListener) {
                    ((ResetListener) listener).onGoToRegister();
                }
            }
        });
        onClick(root, "sf_protocol", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener instanceof CancelListener) {
                    ((CancelListener) listener).onProtocolClick();
                }
            }
        });
        onClick(root, "sf_notice", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener instanceof CancelListener) {
                    ((CancelListener) listener).onShowCancelDialog(false);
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
        // The deletion notice is shown first, before the form can be used.
        if (delete && savedInstanceState == null && listener instanceof CancelListener) {
            ((CancelListener) listener).onShowCancelDialog(true);
        }
        return root;
    }

    /**
     * The server's kind of code for each mode.
     */
    private String getValidType() {
        // Example: link_email sends type "3", while register and any unknown mode fall to "1".
        switch (mode) {
            case "reset_password":
                return "2";
            case "link_email":
                return "3";
            case "delete_account":
                return "4";
            default:
                return "1";
        }
    }

    /**
     * Disabling Send code while a request runs stops a second request until the first one answers.
     * The same state is passed on to a CancelListener.
     */
    private void setLoading(boolean loading) {
        sendCodeView.setEnabled(!loading);
        if (listener instanceof CancelListener) {
            ((CancelListener) listener).onLoadingChanged(loading);
        }
    }

    private void sendCode() {
        // Captured now because the callbacks run later and use it for their toasts.
        final Activity activity = getActivity();
        // A true result stops before any request or loading state.
        if (UiHelper.checkInputEmpty(activity, emailView, "R.string.sf_email_empty")) {
            return;
        }
        setLoading(true);
        UserApi.sendEmailCode(emailView.getText().toString(), getValidType(), new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // The answer may come off the UI thread, so the view and toast updates are posted
                // to it.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        ResourceUtil.showToast(activity, "R.string.sf_code_sent");
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        // The toast text is built by ErrorUtil from the server code and message.
                        ResourceUtil.showToast(activity, ErrorUtil.getErrorMessage(code, message));
                    }
                });
            }
        });
    }

    private void submit() {
        Activity activity = getActivity();
        boolean delete = "delete_account".equals(mode);
        // The || checks short-circuit in the order e-mail, password (skipped in delete mode),
        // code, so the first empty field ends the checks.
        if (UiHelper.checkInputEmpty(activity, emailView, "R.string.sf_email_empty")
                || (!delete && UiHelper.checkInputEmpty(activity, passwordView, "R.string.sf_password_empty"))
                || UiHelper.checkInputEmpty(activity, codeView, "R.string.sf_code_empty")) {
            return;
        }
        // Fields are still validated with no listener, but nothing is submitted.
        if (listener == null) {
            return;
        }
        String email = emailView.getText().toString();
        String password = passwordView.getText().toString();
        String code = codeView.getText().toString();
        if ("reset_password".equals(mode)) {
            // Reset mode swaps the last two arguments. Example: e-mail e, code 1234, password pw
            // gives onSubmit(e, 1234, pw).
            listener.onSubmit(email, code, password);
        } else if (delete) {
            listener.onSubmit(email, "", code);
        } else {
            listener.onSubmit(email, password, code);
        }
    }
}
