package com.sf.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.base.BaseFragment;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.login.LoginHelper;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.request.RequestCallback;

import java.util.Set;

/**
 * The link chooser: Google and Facebook link through their channels, E-mail opens the e-mail form
 * (onShowEmailForm). Only enabled kinds the account is not linked to yet are offered. Stage 2 is
 * the state after a link: it says the account is linked.
 */
public class LinkAccountFragment extends BaseFragment {
    private LinkAccountListener listener;
    private int stage = 1;
    private View root;

    public interface LinkAccountListener {
        void onShowEmailForm();

        void onClose();
    }

    public void setListener(LinkAccountListener listener) {
        this.listener = listener;
    }

    public void setStage(int stage) {
        this.stage = stage;
        if (root != null) {
            // Posted: the e-mail link sets the stage before the platform takes the linked user.
            root.post(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflateLayout(inflater, container, "sf_fragment_link");
        setPlatformButton("sf_link_google", 3);
        setPlatformButton("sf_link_facebook", 4);
        onClick(root, "sf_link_email", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShowEmailForm();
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
        updateViews();
        return root;
    }

    private void updateViews() {
        SdkSettings settings = SdkSettings.getInstance();
        Set types = SFPlatformImpl.getInstance2().getAccountTypes();
        setVisible(root, "sf_link_google", settings.isGoogleEnabled() && !isLinked(types, 3));
        setVisible(root, "sf_link_facebook", settings.isFacebookEnabled() && !isLinked(types, 4));
        setVisible(root, "sf_link_email", settings.isEmailEnabled() && !isLinked(types, 2));
        setVisible(root, "sf_link_done", stage == 2);
    }

    private static boolean isLinked(Set types, int type) {
        // The platform does not refresh the types after a link, but the linked user carries the
        // new kind.
        SFUser user = SFPlatformImpl.getInstance2().getCurrentUser();
        return types != null && types.contains(type) || user != null && user.getAccountType() == type;
    }

    private void setPlatformButton(String idName, final int platform) {
        onClick(root, idName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.linkWithPlatform(getActivity(), platform, true, new RequestCallback<SFUser>() {
                    @Override
                    public void onSuccess(SFUser user) {
                        setStage(2);
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // The platform has already shown the failure.
                    }
                });
            }
        });
    }
}
