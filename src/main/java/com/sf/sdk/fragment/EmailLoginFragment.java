/*
 * Builds the main login screen from SdkSettings. Each platform button is shown when enabled and,
 * on tap, starts LoginHelper.loginWithPlatform with its platform number; only success reaches the
 * listener. The e-mail button calls onBack, which opens the e-mail form. The terms and privacy
 * links show only when their URLs are non-empty and open in WebViewPage under a titled page.
 */
package com.sf.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.base.BaseFragment;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.login.LoginHelper;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.ui.activity.WebViewPage;

/**
 * The login chooser: guest, Google and Facebook log in through their channels; E-mail goes to the
 * e-mail form (onBack). Each button shows only when the settings enable it.
 */
public class EmailLoginFragment extends BaseFragment {
    private EmailListener listener;

    public interface EmailListener {
        /**
         * Goes to the e-mail login form.
         */
        void onBack();

        void onLoginSuccess(SFUser user);

        void onClose();
    }

    public void setListener(EmailListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateLayout(inflater, container, "sf_fragment_login_main");
        SdkSettings settings = SdkSettings.getInstance();
        // The number passed with each button id goes to LoginHelper unchanged: 1 with guest, 3
        // with Google, 4 with Facebook.
        setPlatformButton(root, "sf_login_guest", settings.isVisitorEnabled(), 1);
        setPlatformButton(root, "sf_login_google", settings.isGoogleEnabled(), 3);
        setPlatformButton(root, "sf_login_facebook", settings.isFacebookEnabled(), 4);
        // The e-mail button's visibility is set here directly, since it calls onBack rather than a
        // platform login.
        setVisible(root, "sf_login_email", settings.isEmailEnabled());
        onClick(root, "sf_login_email", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        // The same name serves as the view id and as the page title's string name.
        setLink(root, "sf_login_terms", "sf_login_terms", settings.getAgreementUrl());
        setLink(root, "sf_login_privacy", "sf_login_privacy", settings.getPrivacyUrl());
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
     * Hides the button when its login kind is disabled but still sets the click handler, so
     * visibility alone controls access.
     */
    private void setPlatformButton(View root, String idName, boolean enabled, final int platform) {
        setVisible(root, idName, enabled);
        onClick(root, idName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the login succeeds, not at tap time, so the listener
                // set at that moment is the one told.
                LoginHelper.loginWithPlatform(getActivity(), platform, true, new RequestCallback<SFUser>() {
                    @Override
                    public void onSuccess(SFUser user) {
                        if (listener != null) {
                            listener.onLoginSuccess(user);
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // The platform has already shown the failure.
                    }
                });
            }
        });
    }

    private void setLink(View root, String idName, final String titleName, final String url) {
        // A null or empty URL hides the link.
        setVisible(root, idName, !TextUtils.isEmpty(url));
        onClick(root, idName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() and the title string are looked up at tap time.
                WebViewPage.open(getActivity(), getStringByName(titleName), url);
            }
        });
    }
}
