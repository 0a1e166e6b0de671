/*
 * Shows the customer-service screen and forwards both buttons to the listener. Contact support
 * passes the customer-service base URL and Close asks the host to close. Nothing is opened here;
 * the listener decides what happens.
 */
package com.sf.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.base.BaseFragment;

/**
 * The customer-service screen: Contact support opens the customer-service link.
 */
public class ContactFragment extends BaseFragment {
    /**
     * Null until setListener is called; taps then do nothing.
     */
    private ContactListener listener;

    public interface ContactListener {
        void onContactSupport(String link);

        void onClose();
    }

    public void setListener(ContactListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateLayout(inflater, container, "sf_fragment_contact");
        onClick(root, "sf_contact_service", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The URL is read from SdkSettings at tap time, not when the view is built, so
                    // a later settings change is picked up.
                    listener.onContactSupport(SdkSettings.getInstance().getCustomerServiceBaseUrl());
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
}
