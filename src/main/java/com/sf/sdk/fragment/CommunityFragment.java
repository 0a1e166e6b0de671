/*
 * Builds the community screen by walking a fixed list of five platform names. For each name, the
 * link from SdkSettings decides whether the view with id sf_community_<name> is shown, and a click
 * on it hands that link to the listener. Close goes to the listener too.
 */
package com.sf.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.base.BaseFragment;
import com.sf.sdk.config2.LoginConfig;

/**
 * The community screen: one row per community link the settings have.
 */
public class CommunityFragment extends BaseFragment {
    /**
     * Each name serves both as the id suffix and as the key passed to getLinkByPlatform.
     */
    private static final String[] PLATFORMS = {"line", "discord", "facebook", "instagram", "twitter"};

    private CommunityListener listener;

    public interface CommunityListener {
        void onOpenLink(String link);

        void onClose();
    }

    public void setListener(CommunityListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateLayout(inflater, container, "sf_fragment_community");
        LoginConfig.CommunityLinks links = SdkSettings.getInstance().getCommunityLinks();
        for (String platform : PLATFORMS) {
            // With no links object, every platform gets null and its row is hidden.
            final String link = links == null ? null : links.getLinkByPlatform(platform);
            String idName = "sf_community_" + platform;
            // A click handler is still set on hidden rows, but only visible rows can be tapped, so
            // onOpenLink only gets non-empty links.
            setVisible(root, idName, !TextUtils.isEmpty(link));
            onClick(root, idName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // link is a new final on each pass, so each row passes its own platform's
                        // link.
                        listener.onOpenLink(link);
                    }
                }
            });
        }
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
