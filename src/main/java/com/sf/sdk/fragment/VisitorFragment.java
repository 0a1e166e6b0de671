package com.sf.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sf.sdk.base.BaseFragment;

/**
 * The guest-account screen. In visitor mode (after a guest login) it asks the player to link the
 * guest account to keep the progress; otherwise (switching away from a guest account) it warns
 * that the guest progress is lost. Link, Switch and Close go to the listener.
 */
public class VisitorFragment extends BaseFragment {
    private boolean visitorMode;
    private VisitorListener listener;

    public interface VisitorListener {
        void onGoToLink();

        void onSwitchAccount();

        void onClose();
    }

    public void setVisitorMode(boolean visitorMode) {
        this.visitorMode = visitorMode;
    }

    public void setListener(VisitorListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateLayout(inflater, container, "sf_fragment_visitor");
        ((TextView) findView(root, "sf_visitor_message")).setText(getStringByName(
                visitorMode ? "sf_visitor_link_tips" : "sf_visitor_switch_tips"));
        onClick(root, "sf_visitor_link", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGoToLink();
                }
            }
        });
        onClick(root, "sf_visitor_switch", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSwitchAccount();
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
